/*
 * Encodes incoming PCM sample blocks to MP3 on a background thread and writes them to a file.
 * onFrame creates the buffer pools, the encoder and the output stream, then starts the thread.
 * onData, called by the producer, copies each block into a free buffer and queues it. run drains
 * that queue, encodes, writes, and returns each buffer to the free pool. The two
 * ConcurrentLinkedQueues are the state shared between producer and encoder thread. onStop clears
 * running so the loop ends, after which finish flushes the encoder and closes the file and
 * encoder.
 */
package app.audio2;

import android.util.Log;

import com.uraroji.garage.android.lame.Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Mp3RecordingThread extends Thread implements AudioFrameListener {

    public ConcurrentLinkedQueue freeQueue;

    public ConcurrentLinkedQueue pendingQueue;

    /**
     * Pending blocks allowed before the oldest is dropped; allocateQueues creates one more buffer
     * than this, so 6 by default.
     */
    public static int queueDepth = 5;

    public Encoder encoder = null;

    public int sampleRate = 0;

    public int bitRate = 0;

    public byte[] encodedBuffer = null;

    public volatile boolean running = false;

    public FileOutputStream outputStream = null;


    /**
     * Fills freeQueue with queueDepth + 1 empty buffers of totalSizeInShorts samples each; the
     * queues must already exist, which is why onFrame creates them first.
     */
    public final void allocateQueues(int totalSizeInShorts) {
        int i = 0;
        while (i < queueDepth + 1) {
            AudioBuffer audioBuffer = new AudioBuffer();
            audioBuffer.samples = new short[totalSizeInShorts];
            audioBuffer.length = 0;
            i++;
            freeQueue.add(audioBuffer);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFrame(short format, short numChannels, int sampleRate, short bitsPerSample, int numBytes, int inBufSize, String filePath) {
        this.sampleRate = sampleRate;
        this.bitRate = bitsPerSample;
        pendingQueue = new ConcurrentLinkedQueue();
        freeQueue = new ConcurrentLinkedQueue();
        this.allocateQueues(inBufSize);

        encoder = new Encoder.Builder(this.sampleRate, 1, this.sampleRate, this.bitRate).build();
        // Output buffer sized from the input block: for inBufSize 4096 it is 2 × (4096 × 1.25) +
        // 7200 = 17440 bytes.
        encodedBuffer = new byte[((int) (2.0d * ((double) inBufSize * 1.25d) + 7200.0d))];

        try {
            outputStream = new FileOutputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        this.running = true;
        start();
    }

    @Override
    public void onStop() {
        Log.i("CallRecorder", "Stoping MP3 Encoder...");
        // Only clears the flag; the encoder thread sees it on its next loop pass and then releases
        // resources in finish.
        this.running = false;
    }

    @Override
    public void onData(short[] inBuffer, int numSamples) {
        if (numSamples <= 0) {
            return;
        }
        try {
            // numSamples must not exceed the inBufSize given to onFrame, or arraycopy throws and
            // the catch below only prints it. When no free buffer is left, the block is dropped
            // and logged.
            AudioBuffer freeBuffer = (AudioBuffer) freeQueue.poll();
            if (freeBuffer != null) {
                System.arraycopy(inBuffer, 0, freeBuffer.samples, 0, numSamples);
                freeBuffer.length = numSamples;
                // With 5 blocks already waiting, the oldest one is recycled to the free pool so
                // the newest audio is kept.
                if (pendingQueue.size() >= queueDepth) {
                    freeQueue.add(pendingQueue.poll());
                }
                pendingQueue.add(freeBuffer);
            } else {
                Log.d("CallRecorder", "Store queue is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        int bufferSize;
        // Negative values rank above normal in Android's process priority scale, so encoding keeps
        // pace with capture.
        android.os.Process.setThreadPriority(-19);

        try {
            while (this.running) {
                AudioBuffer buffer = (AudioBuffer) this.pendingQueue.poll();
                if (buffer != null) {
                    bufferSize = this.encoder.encode(buffer.samples, buffer.samples, buffer.length, this.encodedBuffer);
                    // A negative result ends the thread at once; the finally block still flushes
                    // and closes.
                    if (bufferSize < 0) {
                        Log.e("CallRecorder", "Encoder failed to encode");
                        AnalyticsLogger.logMessage("Encoder failed to encode");
                        AnalyticsLogger.recordException(new RuntimeException("Audio IN writedata Exception"));
                        return;
                    } else if (bufferSize != 0) {
                        try {
                            this.outputStream.write(this.encodedBuffer, 0, bufferSize);
                        } catch (IOException e2) {
                            Log.e("CallRecorder", "Error writing to mp3 file", e2);
                            AnalyticsLogger.logMessage("Error writing to mp3 file");
                            AnalyticsLogger.recordException(e2);
                            this.onError();
                        }
                    }
                    // The buffer returns to the pool even after a write error, so later blocks can
                    // still be queued.
                    this.freeQueue.add(buffer);
                } else {
                    // Brief sleep avoids busy-spinning while the producer has queued nothing.
                    Thread.sleep(10);
                }
            }
        } catch (Exception e3) {
            AnalyticsLogger.logMessage("Audio IN writedata general Exception");
            AnalyticsLogger.recordException(e3);
            e3.printStackTrace();
        } catch (OutOfMemoryError e4) {
            AnalyticsLogger.logMessage("Audio IN writedata OutOfMemoryError");
            AnalyticsLogger.recordException(e4);
            e4.printStackTrace();
        } finally {
            this.finish();
            Log.i("CallRecorder", "Threaded MP3 Encoder Released");
        }

    }

    public final void finish() {

        // Each release step has its own try, so a failing flush or close does not skip the steps
        // after it.
        try {
            int bufferSize = encoder.flush(encodedBuffer);
            if (bufferSize != 0) {
                outputStream.write(encodedBuffer, 0, bufferSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            encoder.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void onError() {
    }
}
