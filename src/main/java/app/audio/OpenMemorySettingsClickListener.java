/*
 * Click handler that forwards each click to the owning fragment's openMemorySettings, which opens
 * memory settings with the cached usage figures.
 */
package app.audio;

import android.view.View;

public final class OpenMemorySettingsClickListener implements View.OnClickListener {

  public final StorageSettingsFragment owner;

  public OpenMemorySettingsClickListener(StorageSettingsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    owner.openMemorySettings(v);
  }
}
