package app.audio;

/**
 * Posted by startRecording to run the recorder's native release on the main thread.
 */
public final class RecorderDelayedReleaseRunnable implements Runnable {
    public final AudioRecorder recorder;

    public RecorderDelayedReleaseRunnable(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        AudioRecorder.handleDelayedRelease(this.recorder);
    }
}
