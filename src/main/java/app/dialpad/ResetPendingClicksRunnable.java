/*
 * Runnable that calls resetPendingClicks on the CallHistoryForNumberActivity captured at
 * construction each time it runs, on whichever thread runs it; it keeps no other state.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

public final class ResetPendingClicksRunnable implements Runnable {
    public final CallHistoryForNumberActivity activity;

    public ResetPendingClicksRunnable(CallHistoryForNumberActivity callHistoryForNumberActivity) {
        this.activity = callHistoryForNumberActivity;
    }

    @Override
    public final void run() {
        this.activity.resetPendingClicks();
    }
}
