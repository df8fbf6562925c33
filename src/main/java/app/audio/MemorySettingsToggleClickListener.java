package app.audio;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.settings.MemorySettingsActivity;

/**
 * Forwards each click, with the clicked view, to the activity's upgrade-link dispatcher.
 */
public final class MemorySettingsToggleClickListener implements View.OnClickListener {
    public final MemorySettingsActivity activity;

    public MemorySettingsToggleClickListener(MemorySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onUpgradeLinkClick(v);
    }
}
