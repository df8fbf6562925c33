/*
 * Adapts the number-entry screen's save handler to View.OnClickListener so a view can trigger it
 * with setOnClickListener.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsEnterNumberActivity;

/**
 * Forwards clicks to SettingsEnterNumberActivity.onSaveClicked with the activity captured at
 * construction.
 */
public final class EnterNumberSaveClickListener implements View.OnClickListener {
    public final SettingsEnterNumberActivity activity;

    public EnterNumberSaveClickListener(SettingsEnterNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passes the clicked view along, and the listener keeps no other state.
        this.activity.onSaveClicked(v);
    }
}
