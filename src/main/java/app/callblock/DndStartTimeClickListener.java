/*
 * Adapts the do-not-disturb screen's start-time picker handler to View.OnClickListener so a view
 * opens it on click.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsDoNotDisturbActivity;

/**
 * Forwards clicks to SettingsDoNotDisturbActivity.showStartTimePicker with the activity
 * captured at construction.
 */
public final class DndStartTimeClickListener implements View.OnClickListener {
    /**
     * Final, so every click reaches the constructor's activity.
     */
    public final SettingsDoNotDisturbActivity activity;

    public DndStartTimeClickListener(SettingsDoNotDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showStartTimePicker(v);
    }
}
