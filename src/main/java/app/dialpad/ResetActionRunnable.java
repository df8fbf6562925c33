/*
 * Runnable that calls resetActionInProgress on the CallHistoryForNumberActivity captured at
 * construction each time it runs, on whichever thread runs it.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

public final class ResetActionRunnable implements Runnable {
    public final CallHistoryForNumberActivity activity;

    public ResetActionRunnable(CallHistoryForNumberActivity callHistoryForNumberActivity) {
        this.activity = callHistoryForNumberActivity;
    }

    @Override
    public final void run() {
        this.activity.resetActionInProgress();
    }
}
