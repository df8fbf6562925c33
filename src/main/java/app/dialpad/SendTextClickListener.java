/*
 * Click listener that forwards each click, with its view, to onSendTextClick on the
 * CallHistoryForNumberActivity it was built with; that final activity reference is its only state.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

public final class SendTextClickListener implements View.OnClickListener {
    public final CallHistoryForNumberActivity activity;

    public SendTextClickListener(CallHistoryForNumberActivity callHistoryForNumberActivity) {
        this.activity = callHistoryForNumberActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onSendTextClick(view);
    }
}
