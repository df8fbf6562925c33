/*
 * Receives a TaskRunner result, casts it to StorageInfo and hands it to the fragment's
 * applyStorageInfo; any other result type fails the cast.
 */
package app.audio;

import app.tasks.TaskRunner;

public final class StorageFragmentCallback implements TaskRunner.TaskCallback {

  public final StorageSettingsFragment owner;

  public StorageFragmentCallback(StorageSettingsFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onResult(Object result) {
    owner.applyStorageInfo((StorageInfo) result);
  }
}
