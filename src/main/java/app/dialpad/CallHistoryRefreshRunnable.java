/*
 * Runnable whose only work is calling notifyAdapterChanged on the held
 * CallHistoryForNumberActivity, so that call can be posted or scheduled as a task.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

public final class CallHistoryRefreshRunnable implements Runnable {
    public final CallHistoryForNumberActivity activity;
    public CallHistoryRefreshRunnable(CallHistoryForNumberActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.notifyAdapterChanged();
    }
}
