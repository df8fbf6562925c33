/*
 * Adapts the do-not-disturb screen's close handler to View.OnClickListener so it can be set
 * directly on a view.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsDoNotDisturbActivity;

/**
 * Forwards clicks to SettingsDoNotDisturbActivity.closeScreen with the activity captured
 * at construction.
 */
public final class DndCloseClickListener implements View.OnClickListener {
    public final SettingsDoNotDisturbActivity activity;

    public DndCloseClickListener(SettingsDoNotDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passes the clicked view along unchanged.
        this.activity.closeScreen(v);
    }
}
