package app.audio;

/**
 * The size and number of the recordings, as StorageUsageTask counts them.
 */
public class StorageInfo {

  public final long usedBytes;
  public final int fileCount;

  public StorageInfo(long usedBytes, int fileCount) {
    this.usedBytes = usedBytes;
    this.fileCount = fileCount;
  }

  public long getUsedBytes() {
    return usedBytes;
  }

  public int getFileCount() {
    return fileCount;
  }
}
