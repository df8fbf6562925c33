/*
 * Click handler that forwards each click to the owning StorageSettingsFragment's shareApp, passing
 * the clicked view.
 */
package app.audio;

import android.view.View;

public final class ShareClickListener implements View.OnClickListener {

  public final StorageSettingsFragment owner;

  public ShareClickListener(StorageSettingsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    owner.shareApp(v);
  }
}
