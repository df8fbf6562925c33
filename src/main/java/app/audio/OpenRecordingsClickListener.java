/*
 * Click handler that forwards each click to the owning StorageSettingsFragment's openRecordings,
 * passing the clicked view along.
 */
package app.audio;

import android.view.View;

public final class OpenRecordingsClickListener implements View.OnClickListener {

  public final StorageSettingsFragment owner;

  public OpenRecordingsClickListener(StorageSettingsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    owner.openRecordings(v);
  }
}
