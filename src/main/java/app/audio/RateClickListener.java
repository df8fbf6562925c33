/*
 * Click handler that forwards each click to the owning StorageSettingsFragment's rateApp, passing
 * the clicked view.
 */
package app.audio;

import android.view.View;

public final class RateClickListener implements View.OnClickListener {

  public final StorageSettingsFragment owner;

  public RateClickListener(StorageSettingsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    owner.rateApp(v);
  }
}
