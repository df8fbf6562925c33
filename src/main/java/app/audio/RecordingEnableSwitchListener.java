package app.audio;

import android.widget.CompoundButton;

import com.zenrelix.call.blocker.caller.id.callmaster.settings.RecordingSettingsActivity;

/**
 * Forwards each checked change to the activity's onRecordingToggled handler, passing
 * the button and its new state.
 */
public final class RecordingEnableSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final RecordingSettingsActivity activity;

    public RecordingEnableSwitchListener(RecordingSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.onRecordingToggled(buttonView, isChecked);
    }
}
