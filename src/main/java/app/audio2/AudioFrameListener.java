/*
 * Receives a start signal, per-frame stream details, buffers of short samples with a size, and a
 * stop signal.
 */
package app.audio2;

public interface AudioFrameListener {
    void onStart();

    void onFrame(short channelCount,
                 short channelConfig,
                 int sampleRateHz,
                 short trackId,
                 int countriesMask,
                 int bitRate,
                 String fileName);

    void onData(short[] pcmData,
                int bufferSize);

    void onStop();
}
