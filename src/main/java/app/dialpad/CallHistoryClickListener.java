package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;

/**
 * Click handler that passes the clicked view to
 * CallHistoryForNumberActivity.openContactInBackground for the held activity.
 */
public final class CallHistoryClickListener implements View.OnClickListener {
    public final CallHistoryForNumberActivity activity;
    public CallHistoryClickListener(CallHistoryForNumberActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.openContactInBackground(v);
    }
}
