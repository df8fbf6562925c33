package app.audio;

import android.widget.CompoundButton;

import com.zenrelix.call.blocker.caller.id.callmaster.settings.RecordingSettingsActivity;

/**
 * Forwards each checked change to the activity's onWidgetToggled handler, passing the
 * button and its new state.
 */
public final class RecordingAutoGainSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final RecordingSettingsActivity activity;

    public RecordingAutoGainSwitchListener(RecordingSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.onWidgetToggled(buttonView, isChecked);
    }
}
