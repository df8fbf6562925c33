/*
 * Adapts the do-not-disturb screen's scheduled toggle to View.OnClickListener, so each click on
 * the bound view makes one toggle call.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsDoNotDisturbActivity;

/**
 * Forwards clicks to SettingsDoNotDisturbActivity.onScheduledToggled with the activity
 * captured at construction.
 */
public final class DndScheduledToggleClickListener implements View.OnClickListener {
    public final SettingsDoNotDisturbActivity activity;

    public DndScheduledToggleClickListener(SettingsDoNotDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passes the clicked view along unchanged.
        this.activity.onScheduledToggled(v);
    }
}
