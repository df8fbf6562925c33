/*
 * Runnable that calls clearActionInProgress on the held CallHistoryForNumberActivity when it runs,
 * so that reset can be queued as a task.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

public final class CallHistoryUpdateRunnable implements Runnable {
    public final CallHistoryForNumberActivity activity;
    public CallHistoryUpdateRunnable(CallHistoryForNumberActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.clearActionInProgress();
    }
 }
