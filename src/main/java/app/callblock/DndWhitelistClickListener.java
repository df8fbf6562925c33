/*
 * Adapts the do-not-disturb screen's whitelist handler to View.OnClickListener for direct use on a
 * view.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsDoNotDisturbActivity;

/**
 * Forwards clicks to SettingsDoNotDisturbActivity.onWhitelistClicked with the activity
 * captured at construction.
 */
public final class DndWhitelistClickListener implements View.OnClickListener {
    public final SettingsDoNotDisturbActivity activity;

    public DndWhitelistClickListener(SettingsDoNotDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passes the clicked view along, and the listener keeps no other state.
        this.activity.onWhitelistClicked(v);
    }
}
