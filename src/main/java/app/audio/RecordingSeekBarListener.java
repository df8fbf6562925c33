package app.audio;

import com.zenrelix.call.blocker.caller.id.callmaster.settings.RecordingSettingsActivity;

import io.feeeei.circleseekbar.CircleSeekBar;

/**
 * Implements the seek bar's change callback; every progress value goes to onQualityChanged along
 * with the bar.
 */
public final class RecordingSeekBarListener implements CircleSeekBar.OnSeekBarChangeListener {
    public final RecordingSettingsActivity activity;

    public RecordingSeekBarListener(RecordingSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(CircleSeekBar circleSeekBar, int progress) {
        this.activity.onQualityChanged(circleSeekBar, progress);
    }
}
