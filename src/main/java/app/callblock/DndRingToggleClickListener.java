/*
 * Adapts the do-not-disturb screen's ring toggle to View.OnClickListener, so every click on the
 * bound view makes one toggle call.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsDoNotDisturbActivity;

/**
 * Forwards clicks to SettingsDoNotDisturbActivity.onRingToggled with the activity captured
 * at construction.
 */
public final class DndRingToggleClickListener implements View.OnClickListener {
    public final SettingsDoNotDisturbActivity activity;

    public DndRingToggleClickListener(SettingsDoNotDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passes the clicked view along unchanged.
        this.activity.onRingToggled(v);
    }
}
