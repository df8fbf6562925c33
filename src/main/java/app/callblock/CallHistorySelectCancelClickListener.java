/*
 * Routes a view click to the static SettingsCallHistorySelectActivity.cancel, passing the activity
 * captured at construction and the clicked view.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsCallHistorySelectActivity;

public final class CallHistorySelectCancelClickListener implements View.OnClickListener {
    /**
     * Final, so all clicks target this one activity.
     */
    public final SettingsCallHistorySelectActivity activity;

    public CallHistorySelectCancelClickListener(SettingsCallHistorySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SettingsCallHistorySelectActivity.cancel(this.activity, v);
    }
}
