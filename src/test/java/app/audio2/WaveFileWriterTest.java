/*
 * Feeds 16-bit PCM samples to WaveFileWriter through its callbacks, in the order onFrame, onStart,
 * onData and onStop, and then reads the file back with the javax.sound parser to check the header
 * and samples.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WaveFileWriterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The header is patched with the bytes written, so a player reads every sample. */
    @Test
    public void writesWaveThatAPlayerReads() throws Exception {
        File f = tmp.newFile("call.wav");
        WaveFileWriter w = new WaveFileWriter();
        // Mono, 16-bit, 8000 Hz, with the output path last.
        w.onFrame((short) 1, (short) 1, 8000, (short) 16, 0, 2048, f.getPath());
        w.onStart();
        short[] samples = new short[1000];
        // Each sample differs, so reading one back checks both position and byte order.
        for (int i = 0; i < samples.length; i++) samples[i] = (short) (i * 31 - 15000);
        w.onData(samples, 1000);
        // A count of 500 writes only the first half of the array, giving 1500 samples in total.
        w.onData(samples, 500);
        w.onStop();

        // 44 header bytes plus 1500 samples of 2 bytes each gives 3044.
        assertEquals(44 + 3000, f.length());
        try (AudioInputStream in = AudioSystem.getAudioInputStream(f)) {
            AudioFormat fmt = in.getFormat();
            assertEquals(8000f, fmt.getSampleRate(), 0f);
            assertEquals(16, fmt.getSampleSizeInBits());
            assertEquals(1, fmt.getChannels());
            assertEquals(1500, in.getFrameLength());
            byte[] b = new byte[4];
            assertEquals(4, in.read(b));
            // Little-endian: b[2] is the low byte and b[3] the high byte of the second sample.
            assertEquals(samples[1], (short) ((b[2] & 0xff) | (b[3] << 8)));
        }
    }

    /** A file that cannot be opened fails the start, so the recording ends instead of dropping every frame. */
    @Test(expected = IllegalStateException.class)
    public void unopenableFileFailsTheStart() {
        // The temporary folder's root is a directory, so opening it as the output file fails.
        new WaveFileWriter().onFrame((short) 1, (short) 1, 8000, (short) 16, 0, 2048, tmp.getRoot().getPath());
    }
}
