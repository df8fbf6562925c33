/*
 * Holds one call chosen in the call-history list: its number and timestamp, which together
 * identify it, and the row holder it was bound to so a selection change can restyle that row.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

public class CallEntry {
    public long date;
    public String number;
    public CallHistoryAdapter.CallItemHolder holder;

    public String getNumber() {
        return number;
    }

    public long getDate() {
        return date;
    }

    public CallHistoryAdapter.CallItemHolder getHolder() {
        return holder;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setHolder(CallHistoryAdapter.CallItemHolder holder) {
        this.holder = holder;
    }

}
