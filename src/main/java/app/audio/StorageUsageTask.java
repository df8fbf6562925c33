/*
 * Totals the size and count of the files FileCleaner lists for the recording folder stored in
 * preferences, and returns them as a StorageInfo. A null file list counts as zero bytes and zero
 * files.
 */
package app.audio;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Callable;

public class StorageUsageTask implements Callable<StorageInfo> {

  public final Context context;

  public StorageUsageTask(Context context) {
    this.context = context;
  }

  @Override
  public StorageInfo call() {
    String recordingFolder = PreferenceStore.getInstance(context).getRecordingFolder();

    File[] files = new FileCleaner(recordingFolder, context).getFiles();

    long usedMemory = 0L;
    if (files != null) {
      for (File file : files) {
        usedMemory += file.length();
      }
    }

    int usedFiles;
    if (files != null && files.length > 0) {
      usedFiles = files.length;
    } else {
      usedFiles = 0;
    }

    return new StorageInfo(usedMemory, usedFiles);
  }
}
