package app.audio;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.settings.RecordingSettingsActivity;

/**
 * Forwards the click to RecordingSettingsActivity.selectModerateQuality2, passing the stored
 * activity and the view.
 */
public final class RecordingSettingsClickListenerE implements View.OnClickListener {

  public final RecordingSettingsActivity activity;

  public RecordingSettingsClickListenerE(RecordingSettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.selectModerateQuality2(v);
  }
}
