package app.audio;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.logging.Logger;

import com.zenrelix.call.blocker.caller.id.callmaster.Native;

public class AudioRecorder {

    public final Context context;
    public final AudioRecord record;
    public final boolean workaroundEnabled;

    /**
     * Prefers a natively built AudioRecord when the device has a workaround mode, otherwise a
     * plain one; AudioRecord may throw IllegalArgumentException.
     */
    public AudioRecorder(Context context,
                int audioSource,
                int sampleRateInHz,
                int channelConfig,
                int audioFormat,
                int bufferSizeInBytes,
                boolean fixAndroid9) throws IllegalArgumentException{

        AudioRecord remoteRecord = null;

        // Only a positive mode tries the native constructor; a null result falls back to the plain
        // AudioRecord below.
        int workaroundMode = getWorkaroundMode();
        if (workaroundMode > 0) {
            remoteRecord = (AudioRecord) Native.d(context,
                    audioSource, sampleRateInHz, channelConfig,
                    audioFormat, bufferSizeInBytes, workaroundMode);
        }

        if (remoteRecord == null) {
            // normal recorder
            remoteRecord = new AudioRecord(
                audioSource,
                sampleRateInHz,
                channelConfig,
                audioFormat,
                bufferSizeInBytes);
        }

        this.context = context;
        this.record = remoteRecord;

        // On Android 9 and later attach and detach are always skipped, whatever fixAndroid9 says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            workaroundEnabled = false;
            Logger.log("PIE DETECTED, Fixing disabled");
        } else {
            // call audio sources never use the native workaround
            if ((audioSource == MediaRecorder.AudioSource.VOICE_CALL) ||
                    (audioSource == MediaRecorder.AudioSource.VOICE_DOWNLINK) ||
                    (audioSource == MediaRecorder.AudioSource.VOICE_UPLINK)) {
                workaroundEnabled = false;
            } else {
                // The caller's flag decides only below Android 9 and only for non-call sources.
                workaroundEnabled = fixAndroid9;
            }
        }

        // Must run after workaroundEnabled is set, because detach and attach both check it.
        resetWorkaround();
    }

    public static void handleDelayedRelease(AudioRecorder recorder) {
        recorder.releaseWorkaround();
    }

    // Picks the native recorder mode for this device; a non-positive value means a plain AudioRecord is used.
    public static int getWorkaroundMode() {
        // Android 9 always gets a plain AudioRecord, whatever the manufacturer.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            return -2;
        }
        // Modes 5 to 7 apply only on Android 8.x, picked by manufacturer and board; the first
        // matching check wins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 &&
            Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
            Build.BOARD.contains("universal")) {
            return 5;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 &&
            Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
            Build.BOARD.equalsIgnoreCase("MSM8998")) {
            return 6;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 &&
            Build.MANUFACTURER.equalsIgnoreCase("motorola") &&
            (Build.BOARD.startsWith("MSM") || Build.BOARD.startsWith("SDM"))) {
            return 7;
        }
        return -1;
    }

    public final void attachNative() {
        if (workaroundEnabled) {
            // A missing native library is only logged, so construction and recording carry on.
            try {
                Native.initCapture(this.context, record);
            } catch (UnsatisfiedLinkError e) {
                Logger.logException(e);
            }
        }
    }

    public final void detachNative() {
        if (workaroundEnabled) {
            try {
                Native.startCapture(this.context, record);
            } catch (UnsatisfiedLinkError e) {
                Logger.logException(e);
            }
        }
    }

    public final void releaseNative() {
        Native.release();
    }

    private void releaseWorkaround() {
        this.releaseNative();
    }

    public final void resetWorkaround() {
        // Detaches before attaching; both steps are skipped on API 33 and later.
        if(Build.VERSION.SDK_INT < 33) {
            this.detachNative();
            this.attachNative();
        }

    }

    public int getState() {
        return record.getState();
    }

    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        return record.read(audioData, offsetInShorts, sizeInShorts);
    }

    /**
     * Like read, but the caller picks the mode, such as AudioRecord.READ_BLOCKING.
     */
    public int readBlocking(short[] audioData, int offsetInShorts, int sizeInShorts, int read_mode) {
        return AudioRecordReader.readRecord(this.record, audioData, offsetInShorts, sizeInShorts, read_mode);
    }

    public void release() {
        // The native release runs before the AudioRecord itself is released, and only below API
        // 33.
        if(Build.VERSION.SDK_INT < 33) {
            this.releaseNative();
        }
        record.release();
    }

    public void startRecording() throws IllegalStateException {
        record.startRecording();
        // Attaching happens only after recording has started.
        this.attachNative();

        // release the native workaround shortly after recording has started
        android.os.Handler mainHandler = new Handler(Looper.getMainLooper());
        RecorderDelayedReleaseRunnable delayedCall = new RecorderDelayedReleaseRunnable(this);
        // This callback keeps the recorder referenced for 50 ms and calls releaseNative on every
        // API level, unlike release and stopRecording.
        mainHandler.postDelayed(delayedCall, 50L);
    }

    public void stopRecording() throws IllegalStateException {
        if(Build.VERSION.SDK_INT < 33) {
            this.releaseNative();
        }
        int recordState = record.getState();
        // stop is called only on an initialized record; otherwise just the native release has
        // happened.
        if (recordState == AudioRecord.STATE_INITIALIZED) {
            record.stop();
        }
    }
}
