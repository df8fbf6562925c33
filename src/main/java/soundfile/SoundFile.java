/*
 * Reduces a WAV or MP3 recording to a peak envelope for drawing its waveform. create opens the
 * file, picks a decoder by its extension and returns the filled object, or null when the listener
 * cancels. Both readers turn the input into mono samples and feed them one by one to addSample,
 * which tracks the loudest absolute value of the running block. endBlock appends that peak to the
 * samples array and resets the block; the readers call it once more at the end to keep a final
 * short block. The block state and the arrays are shared by all these methods, so each instance
 * reads one file only.
 */
package soundfile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * Waveform of a recording: the loudest sample of every 20 ms. Reads the two formats the recorder
 * writes: WAV with 8 or 16 bit PCM, and MP3 (decoded by jump3r's pure-Java mpg decoder).
 */
public class SoundFile {

    /**
     * Called after each chunk of input with the share of the file read so far.
     */
    public interface ProgressListener {
        /**
         * Returns false to cancel the decoding.
         */
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Peaks, one per block; only the first numSamples entries are valid, the rest is spare
     * capacity.
     */
    public int[] samples = new int[1024];
    public int numSamples = 0;
    public int sampleRate;
    /**
     * Loudest absolute sample value and sample count of the block still being built.
     */
    public int blockPeak = 0;
    public int blockLength = 0;

    /**
     * Returns null when the decoding was cancelled.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        SoundFile soundFile = new SoundFile();
        try (InputStream in = new FileInputStream(file)) {
            // The extension alone decides: any name not ending in .wav, in any case, goes to the
            // MP3 decoder.
            boolean done = path.toLowerCase().endsWith(".wav")
                    ? soundFile.readWav(new DataInputStream(in), file.length(), listener)
                    : soundFile.readMp3(in, file.length(), listener);
            // try-with-resources closes the file whether decoding succeeds, is cancelled or
            // throws.
            return done ? soundFile : null;
        }
    }

    public int[] getSamples() {
        return samples;
    }

    public int getNumSamples() {
        return numSamples;
    }

    public boolean readWav(DataInputStream in, long fileLength, ProgressListener listener)
            throws IOException {
        // The four bytes after RIFF hold the overall size, which is skipped because the chunks are
        // walked one by one.
        String riff = readTag(in);
        in.skipBytes(4);
        if (!"RIFF".equals(riff) || !"WAVE".equals(readTag(in))) {
            throw new IOException("Not a WAV file");
        }
        int channels = 0;
        int bits = 0;
        long dataLength = 0;
        while (true) {
            String tag = readTag(in);
            // WAV stores its numbers little-endian and DataInputStream reads big-endian, hence the
            // byte reversals.
            int size = Integer.reverseBytes(in.readInt());
            if (tag.equals("fmt ")) {
                int format = Short.reverseBytes(in.readShort());
                channels = Short.reverseBytes(in.readShort());
                sampleRate = Integer.reverseBytes(in.readInt());
                // Skips the byte rate (4 bytes) and block align (2); together with the fields
                // read, 16 bytes of the chunk are used.
                in.skipBytes(6);
                bits = Short.reverseBytes(in.readShort());
                // A fmt chunk longer than 16 bytes has its extra bytes skipped.
                in.skipBytes(size - 16);
                // Only format 1 (integer PCM) at 8 or 16 bits with at least one channel is
                // decoded.
                if (format != 1 || (bits != 8 && bits != 16) || channels < 1) {
                    throw new IOException("Unsupported WAV format " + format + "/" + bits + " bit");
                }
            } else if (tag.equals("data")) {
                // The mask reads the size as unsigned, so chunks of 2 GB or more do not become
                // negative.
                dataLength = size & 0xffffffffL;
                break;
            } else {
                // Chunks are padded to an even length, so a 5-byte chunk takes 6 bytes.
                in.skipBytes(size + (size & 1));
            }
        }
        // Guards against a data chunk found before any fmt chunk.
        if (channels == 0) {
            throw new IOException("WAV file without format");
        }
        // Room for 4096 frames: 16384 bytes for 16-bit stereo.
        byte[] buffer = new byte[4096 * channels * bits / 8];
        // Progress counts from 44 bytes, the size of a header that has only the fmt and data
        // chunks.
        long read = 44;
        int n;
        while (dataLength > 0
                && (n = in.read(buffer, 0, (int) Math.min(buffer.length, dataLength))) > 0) {
            // Steps one frame at a time; the bytes of a partial frame at the end of a read are
            // dropped.
            for (int i = 0; i + channels * bits / 8 <= n; i += channels * bits / 8) {
                // The channels are mixed into one.
                int sum = 0;
                for (int c = 0; c < channels; c++) {
                    int at = i + c * bits / 8;
                    // 8-bit samples are unsigned around 128 and are scaled to 16 bits: 200 becomes
                    // 72 << 8 = 18432; a 16-bit pair 0x34, 0x12 becomes 0x1234.
                    sum += bits == 8 ? ((buffer[at] & 0xff) - 128) << 8
                            : (short) ((buffer[at] & 0xff) | (buffer[at + 1] << 8));
                }
                // Integer division averages the channels: -3 and 0 give -1.
                addSample(sum / channels);
            }
            dataLength -= n;
            read += n;
            if (listener != null && !listener.reportProgress((double) read / fileLength)) {
                return false;
            }
        }
        endBlock();
        return true;
    }

    public boolean readMp3(InputStream in, long fileLength, ProgressListener listener)
            throws IOException {
        MPGLib mpg = new MPGLib();
        Interface decoder = new Interface();
        Common common = new Common();
        decoder.setModules(new VBRTag(), common);
        mpg.setModules(decoder, common);
        MPGLib.mpstr_tag stream = mpg.hip_decode_init();
        MP3Data info = new MP3Data();
        // Per-channel output of a single decoded frame.
        short[] left = new short[1152 * 4];
        short[] right = new short[1152 * 4];
        byte[] buffer = new byte[4096];
        byte[] none = new byte[0];
        long read = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            // Each call decodes at most one frame (none for the header or tag frame); the rest
            // of the input stays buffered for the calls without new input.
            int count = mpg.hip_decode1_headers(stream, buffer, n, left, right, info);
            do {
                // Read again for every frame, because the rate comes from the frame headers.
                sampleRate = info.samplerate;
                for (int i = 0; i < count; i++) {
                    // In mono only the left array holds the samples.
                    addSample(info.stereo == 2 ? (left[i] + right[i]) / 2 : left[i]);
                }
                count = mpg.hip_decode1_headers(stream, none, 0, left, right, info);
            } while (count > 0);
            // A negative count ends the inner loop and reports a decoding error.
            if (count < 0) {
                throw new IOException("MP3 decoding failed");
            }
            read += n;
            if (listener != null && !listener.reportProgress((double) read / fileLength)) {
                return false;
            }
        }
        mpg.hip_decode_exit(stream);
        // A sample rate still 0 means no audio frame was decoded at all.
        if (sampleRate == 0) {
            throw new IOException("No MP3 frames found");
        }
        endBlock();
        return true;
    }

    public void addSample(int sample) {
        blockPeak = Math.max(blockPeak, Math.abs(sample));
        // A block spans 20 ms of audio: 8000 Hz gives 160 samples per peak; the max with 1 keeps
        // rates below 50 Hz at one sample per block.
        if (++blockLength >= Math.max(1, sampleRate / 50)) {
            endBlock();
        }
    }

    public void endBlock() {
        // An empty block adds no peak, so the final endBlock call after an exact block boundary
        // does nothing.
        if (blockLength == 0) {
            return;
        }
        if (numSamples == samples.length) {
            // The capacity doubles when full: 1024, then 2048, then 4096.
            samples = Arrays.copyOf(samples, samples.length * 2);
        }
        samples[numSamples++] = blockPeak;
        blockPeak = 0;
        blockLength = 0;
    }

    /**
     * Reads exactly four bytes, throwing EOFException at the end of the stream, and decodes them
     * as ASCII.
     */
    public static String readTag(DataInputStream in) throws IOException {
        byte[] tag = new byte[4];
        in.readFully(tag);
        return new String(tag, "US-ASCII");
    }
}
