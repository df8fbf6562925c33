/*
 * Click handler that forwards each click to the owning StorageSettingsFragment's openAdsPrivacy,
 * passing the clicked view along.
 */
package app.audio;

import android.view.View;

public final class AdsPrivacyClickListener implements View.OnClickListener {

  public final StorageSettingsFragment owner;

  public AdsPrivacyClickListener(StorageSettingsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    owner.openAdsPrivacy(v);
  }
}
