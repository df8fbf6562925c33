/*
 * Runnable that, when run, calls scheduleRefresh on the CallHistoryForNumberActivity passed at
 * construction and holds no other state.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

public final class CallHistoryDismissRunnable implements Runnable {
    public final CallHistoryForNumberActivity activity;
    public CallHistoryDismissRunnable(CallHistoryForNumberActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.scheduleRefresh();
    }
 }
