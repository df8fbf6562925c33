// Stand-in for the LAME JNI wrapper's encoder (not served): hands 16-bit mono PCM on to the
// served pure-Java LAME port de.sciss:jump3r, so the files written are real MP3.
package com.uraroji.garage.android.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class Encoder {

    /** jump3r takes at most this many PCM bytes per encodeBuffer call. */
    private static final int MAX_PCM_BYTES = 32768;

    private final LameEncoder lame;

    private Encoder(Builder builder) {
        lame = new LameEncoder(new AudioFormat(builder.inSampleRate, 16, 1, true, false),
                builder.outBitrate > 0 ? builder.outBitrate : LameEncoder.BITRATE_AUTO,
                builder.outChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_AUTO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /** Builder: input rate, output channels, output rate (jump3r keeps the input rate), bitrate in kbps (0 = LAME chooses). */
    public static class Builder {
        final int inSampleRate;
        final int outChannels;
        final int outBitrate;

        public Builder(int inSampleRate, int outChannels, int outSampleRate, int outBitrate) {
            this.inSampleRate = inSampleRate;
            this.outChannels = outChannels;
            this.outBitrate = outBitrate;
        }

        public Encoder build() {
            return new Encoder(this);
        }
    }

    /**
     * Encodes samples of mono input (right is not read) into mp3buf. Returns the bytes written, or
     * -1 when mp3buf is too small.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            pcm[2 * i] = (byte) left[i];
            pcm[2 * i + 1] = (byte) (left[i] >> 8);
        }
        byte[] out = new byte[(int) (1.25 * MAX_PCM_BYTES / 2) + 7200];
        int written = 0;
        for (int off = 0; off < pcm.length; off += MAX_PCM_BYTES) {
            int n = lame.encodeBuffer(pcm, off, Math.min(MAX_PCM_BYTES, pcm.length - off), out);
            if (n < 0 || written + n > mp3buf.length) {
                return -1;
            }
            System.arraycopy(out, 0, mp3buf, written, n);
            written += n;
        }
        return written;
    }

    /** Writes the last frames into mp3buf; returns the bytes written, or -1 when mp3buf is too small. */
    public int flush(byte[] mp3buf) {
        byte[] out = new byte[Math.max(mp3buf.length, 7200)];
        int n = lame.encodeFinish(out);
        if (n < 0 || n > mp3buf.length) {
            return -1;
        }
        System.arraycopy(out, 0, mp3buf, 0, n);
        return n;
    }

    public void close() {
        lame.close();
    }
}
