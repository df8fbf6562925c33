/*
 * Runnable that calls scheduleRefreshDelayed on the CallHistoryForNumberActivity it holds each
 * time it runs; the reference is fixed at construction.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

public final class CallHistoryReloadRunnable implements Runnable {
    public final CallHistoryForNumberActivity activity;

    public CallHistoryReloadRunnable(CallHistoryForNumberActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.scheduleRefreshDelayed();
    }
}
