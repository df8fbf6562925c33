/*
 * Adapts the do-not-disturb screen's my-contacts handler to View.OnClickListener so it can be set
 * directly on a view.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsDoNotDisturbActivity;

/**
 * Forwards clicks to SettingsDoNotDisturbActivity.onMyContactsClicked with the activity
 * captured at construction.
 */
public final class DndMyContactsClickListener implements View.OnClickListener {
    public final SettingsDoNotDisturbActivity activity;

    public DndMyContactsClickListener(SettingsDoNotDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passes the clicked view along, and the listener keeps no other state.
        this.activity.onMyContactsClicked(v);
    }
}
