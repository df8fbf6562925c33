/*
 * Adapts the do-not-disturb screen's end-time picker handler to View.OnClickListener so a view
 * opens it on click.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsDoNotDisturbActivity;

/**
 * Forwards clicks to SettingsDoNotDisturbActivity.showEndTimePicker with the activity
 * captured at construction.
 */
public final class DndEndTimeClickListener implements View.OnClickListener {
    /**
     * Final, so every click reaches the constructor's activity.
     */
    public final SettingsDoNotDisturbActivity activity;

    public DndEndTimeClickListener(SettingsDoNotDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showEndTimePicker(v);
    }
}
