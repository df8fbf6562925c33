package app.audio;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.settings.MemorySettingsActivity;

/**
 * Forwards each click, with the clicked view, to the activity's cleanup dispatcher.
 */
public final class MemorySettingsOptionClickListener implements View.OnClickListener {
    public final MemorySettingsActivity activity;

    public MemorySettingsOptionClickListener(MemorySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onCleanupClick(v);
    }
}
