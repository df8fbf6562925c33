/*
 * Forwards each click, with its view, to closeWithResult on the CallHistoryForNumberActivity
 * captured at construction; the listener keeps no state beyond that final reference.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

public final class CloseWithResultClickListener implements View.OnClickListener {
    public final CallHistoryForNumberActivity activity;

    public CloseWithResultClickListener(CallHistoryForNumberActivity callHistoryForNumberActivity) {
        this.activity = callHistoryForNumberActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.closeWithResult(view);
    }
}
