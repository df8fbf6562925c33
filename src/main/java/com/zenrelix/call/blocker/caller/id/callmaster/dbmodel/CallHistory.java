/*
 * Sugar ORM record for the call_history table, keyed by a unique timestamp and holding either a
 * recording file name or a block reason code.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dbmodel;

import com.orm.SugarRecord;

import com.orm.dsl.Column;
import com.orm.dsl.NotNull;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

@Table(name = "call_history")
public class CallHistory extends SugarRecord {

    /**
     * Each constant carries the integer id that is written to block_reason; NOT_SET is -1 so it
     * cannot collide with the real reasons 1 to 6.
     */
    public enum BlockReason {
        NOT_SET(-1), BLACKLIST(1), WHITELIST(2), SPAMCALL(3), UNKNOWNNR(4), INTERNATIONAL(5), DND(6);
        public int id;
        BlockReason(int i) { id = i; }
    }

    /**
     * Declared unique, so the table holds at most one row per timestamp value.
     */
    @NotNull
    @Column(name = "timestamp")
    @Unique
    public long timestamp;

    @NotNull
    @Column(name = "file_name")
    public String fileName;


    @NotNull
    @Column(name = "block_reason")
    public int blockReason;

    /**
     * All fields get non-null defaults because every column is declared NotNull; Sugar ORM also
     * needs this no-argument constructor to build the rows it reads.
     */
    public CallHistory() {
        this.timestamp = 0;
        this.fileName = "";
        this.blockReason = BlockReason.NOT_SET.id;
    }

    /**
     * Builds a recording entry; the block reason is left as NOT_SET (-1).
     */
    public CallHistory(long ts, String filename) {
        this.blockReason = BlockReason.NOT_SET.id;
        this.timestamp = ts;
        this.fileName = filename;
    }

    /**
     * Builds a blocked-call entry; fileName is the empty string and reason is stored as given,
     * with no check against the BlockReason ids.
     */
    public CallHistory(long ts, int reason) {
        this.fileName = "";
        this.timestamp = ts;
        this.blockReason = reason;
    }

    public int getBlockReason() {
        return blockReason;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Stores the raw int with no check against the BlockReason ids.
     */
    public void setBlockReason(int blockReason) {
        this.blockReason = blockReason;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
