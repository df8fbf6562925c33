/*
 * Click listener that hands each click and its view to onCallClick on the
 * CallHistoryForNumberActivity it was built with; the final activity reference is its only state.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

public final class CallClickListener implements View.OnClickListener {
    public final CallHistoryForNumberActivity activity;

    public CallClickListener(CallHistoryForNumberActivity callHistoryForNumberActivity) {
        this.activity = callHistoryForNumberActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onCallClick(view);
    }
}
