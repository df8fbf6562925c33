/*
 * Click handler that forwards each click to the owning StorageSettingsFragment's contactSupport,
 * passing the clicked view along.
 */
package app.audio;

import android.view.View;

public final class ContactClickListener implements View.OnClickListener {

  public final StorageSettingsFragment owner;

  public ContactClickListener(StorageSettingsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    owner.contactSupport(v);
  }
}
