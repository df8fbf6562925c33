package app.audio;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.settings.RecordingSettingsActivity;

/**
 * Forwards the click to RecordingSettingsActivity.onStepClick, passing the stored activity and
 * the view.
 */
public final class RecordingSettingsClickListenerA implements View.OnClickListener {

  public final RecordingSettingsActivity activity;

  public RecordingSettingsClickListenerA(RecordingSettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.onStepClick(v);
  }
}
