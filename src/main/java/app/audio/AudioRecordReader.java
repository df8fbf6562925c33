package app.audio;

import android.media.AudioRecord;

public final class AudioRecordReader {
    /**
     * Returns the shorts read or AudioRecord's negative error code; read_mode passes straight
     * through.
     */
    public static int readRecord(AudioRecord record, short[] buffer, int offset, int length, int read_mode) {
        return record.read(buffer, offset, length, read_mode);
    }
}
