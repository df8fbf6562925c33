package app.audio;

import android.widget.CompoundButton;

import com.zenrelix.call.blocker.caller.id.callmaster.settings.RecordingSettingsActivity;

/**
 * Forwards each checked change to the activity's onGainToggled handler, passing the
 * button and its new state.
 */
public final class RecordingOptionSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final RecordingSettingsActivity activity;

    public RecordingOptionSwitchListener(RecordingSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.onGainToggled(buttonView, isChecked);
    }
}
