/*
 * Click listener that hands each clicked view to addContact on the CallHistoryForNumberActivity it
 * was built with, adding no logic of its own.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

public final class CallHistoryOptionClickListener implements View.OnClickListener {

    public final CallHistoryForNumberActivity activity;

    public CallHistoryOptionClickListener(CallHistoryForNumberActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.addContact(v);
    }
}
