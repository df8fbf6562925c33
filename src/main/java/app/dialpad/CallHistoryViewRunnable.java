/*
 * Runnable that captures a view together with a CallHistoryForNumberActivity and, when run, passes
 * that same view to openContact, so the view chosen at construction is used even if the task runs
 * later.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

public final class CallHistoryViewRunnable implements Runnable {
    public final CallHistoryForNumberActivity activity;
    public final View view;

    public CallHistoryViewRunnable(CallHistoryForNumberActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        activity.openContact(view);
    }
}
