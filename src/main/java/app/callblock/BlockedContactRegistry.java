/*
 * Holds one process-wide list of CallEntry items, created lazily and shared by reference with
 * every caller.
 */
package app.callblock;

import java.util.ArrayList;

import com.zenrelix.call.blocker.caller.id.callmaster.block.CallEntry;

public class BlockedContactRegistry {
    public static BlockedContactRegistry instance;

    public ArrayList<CallEntry> entries = new ArrayList<>();

    public static BlockedContactRegistry getInstance() {
        if (instance == null) {
            instance = new BlockedContactRegistry();
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, so edits made by one caller are seen by all the others.
     */
    public ArrayList<CallEntry> getEntries() {
        return this.entries;
    }
}
