package app.audio;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.settings.RecordingSettingsActivity;

/**
 * Forwards the click to RecordingSettingsActivity.selectLowQuality, passing the stored activity
 * and the view.
 */
public final class RecordingSettingsClickListenerC implements View.OnClickListener {

  public final RecordingSettingsActivity activity;

  public RecordingSettingsClickListenerC(RecordingSettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.selectLowQuality(v);
  }
}
