/*
 * Click handler that hands each click to the owning StorageSettingsFragment's openCallerId,
 * together with the clicked view.
 */
package app.audio;

import android.view.View;

public final class CallerIdClickListener implements View.OnClickListener {

  public final StorageSettingsFragment owner;

  public CallerIdClickListener(StorageSettingsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    owner.openCallerId(v);
  }
}
