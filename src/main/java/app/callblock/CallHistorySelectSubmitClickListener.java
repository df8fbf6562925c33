/*
 * Routes a view click to the static SettingsCallHistorySelectActivity.submit, passing the activity
 * captured at construction and the clicked view.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsCallHistorySelectActivity;

public final class CallHistorySelectSubmitClickListener implements View.OnClickListener {
    /**
     * Final, so all clicks target this one activity.
     */
    public final SettingsCallHistorySelectActivity activity;

    public CallHistorySelectSubmitClickListener(SettingsCallHistorySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SettingsCallHistorySelectActivity.submit(this.activity, v);
    }
}
