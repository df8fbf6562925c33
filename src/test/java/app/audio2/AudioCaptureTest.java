/*
 * Robolectric tests of how the recorder thread chooses its capture settings and of the device
 * table behind the native workaround mode. Each test builds a new recorder on the shared
 * PreferenceStore and sets settings before calling prepare or createRecorder, then reads the
 * recorder's public fields. Build.VERSION.SDK_INT, Build.MANUFACTURER and Build.BOARD are
 * overwritten through reflection, so tearDown puts them back before the next test. The gain test
 * replaces the recorder's encoder with a listener that keeps a copy of the PCM it receives, so
 * writeSamples can be checked without encoding.
 */
package app.audio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import app.audio.AudioRecorder;
import app.audio.PreferenceStore;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The capture settings the recorder takes from the settings and the device. */
@RunWith(RobolectricTestRunner.class)
public class AudioCaptureTest {
    Application app;
    PreferenceStore prefs;
    AudioRecorderThread recorder;
    /**
     * The device values from before the test, kept so that tearDown can restore them after the
     * reflective writes.
     */
    final String manufacturer = Build.MANUFACTURER;
    final String board = Build.BOARD;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceStore.getInstance(app);
        recorder = new AudioRecorderThread(app);
    }

    @After
    public void tearDown() {
        // Static fields outlive a test, so the API level goes back to 35, which every test expects
        // at its start.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        ReflectionHelpers.setStaticField(Build.class, "BOARD", board);
    }

    /** Source by API level unless one is stored, sample rate by quality, gain by level. */
    @Test
    public void prepareTakesSourceRateAndGainFromSettings() {
        // With nothing stored, the first prepare runs at API 35, which gives MIC, and the lowest
        // quality, which gives 8000 Hz.
        recorder.prepare("call.mp3");
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.audioSource);
        assertEquals(8000, recorder.sampleRate);
        assertEquals(16, recorder.bitsPerSample);
        assertEquals(AudioFormat.CHANNEL_IN_MONO, recorder.channelConfig);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // The same recorder prepared again at API 28 picks another source, so prepare recomputes
        // the source each time.
        recorder.prepare("call.mp3");
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, recorder.audioSource);

        prefs.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
        prefs.setUseAudioGain(true);
        prefs.setAudioGainLevel(5);
        int[] rates = new int[4];
        // Quality levels 0 to 3 map to the four rates asserted below, in order.
        for (int quality = 0; quality < 4; quality++) {
            prefs.setQualityLevel(quality);
            recorder.prepare("call.mp3");
            rates[quality] = recorder.sampleRate;
        }
        assertArrayEquals(new int[] {8000, 11025, 22050, 44100}, rates);
        // The stored source wins over the API-level default.
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, recorder.audioSource);
        // gain 1.5, clipped to 16 bits
        short[][] written = new short[1][];
        recorder.encoder = new AudioFrameListener() {
            public void onStart() {}
            public void onFrame(short a, short b, int c, short d, int e, int f, String g) {}
            // Keeps only the first size entries of the PCM handed on.
            public void onData(short[] pcm, int size) { written[0] = Arrays.copyOf(pcm, size); }
            public void onStop() {}
        };
        recorder.writeSamples(new short[] {1000, -30000, 30000, 7}, 4);
        // 7 × 1.5 = 10.5 is truncated to 10, and -45000 is clipped to Short.MIN_VALUE.
        assertArrayEquals(new short[] {1500, Short.MIN_VALUE, Short.MAX_VALUE, 10}, written[0]);
    }

    /** Nokia and HMD phones record the microphone in communication mode, undone at the stop. */
    @Test
    public void nokiaRecordsMicrophoneInCommunicationMode() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HMD Global");
        // VOICE_CALL is stored, yet MIC is expected below.
        prefs.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
        AudioManager audio = app.getSystemService(AudioManager.class);
        recorder.prepare("call.mp3");
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.audioSource);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        recorder.finished = true;
        // Stopping has to put the audio mode back to normal.
        recorder.stopRecording();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    /**
     * Settings the device cannot record with fall back to the first combination that works,
     * which is stored for the next call (8-bit capture was saved by an earlier fallback).
     */
    @Test
    public void unusableSettingsFallBackToAWorkingCombination() {
        // The stored 8-bit setting, along with quality 1 and format 1, makes a combination the
        // emulated device rejects.
        prefs.setAudioEncodingBitRate(AudioFormat.ENCODING_PCM_8BIT);
        prefs.setQualityLevel(1);
        prefs.setAudioFormat(1);
        recorder.prepare("call.wav");
        AudioRecorder created = recorder.createRecorder();
        assertEquals(44100, created.record.getSampleRate());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, created.record.getAudioFormat());
        // The fallback stores quality 3, the level that gave 44100 Hz in the first test.
        assertEquals(3, prefs.getQualityLevel());
        assertEquals(0, prefs.getAudioFormat());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, prefs.getAudioEncodingBitRate());
        // The sample buffer's length is twice 44100 × 5, that is 441000 entries.
        assertEquals(44100 * 5, recorder.sampleBuffer.length / 2);
    }

    /** The native workaround's mode by device; only -1 (a plain AudioRecord) runs here. */
    @Test
    public void workaroundModeByDevice() {
        assertEquals(-1, AudioRecorder.getWorkaroundMode());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        assertEquals(-2, AudioRecorder.getWorkaroundMode());
        // The API level stays at 27 for all the device checks that follow, because nothing resets
        // it until tearDown.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        assertEquals(-1, AudioRecorder.getWorkaroundMode());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        ReflectionHelpers.setStaticField(Build.class, "BOARD", "universal8895");
        // For Samsung the board decides: universal8895 gives 5 and MSM8998 gives 6.
        assertEquals(5, AudioRecorder.getWorkaroundMode());
        ReflectionHelpers.setStaticField(Build.class, "BOARD", "MSM8998");
        assertEquals(6, AudioRecorder.getWorkaroundMode());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "motorola");
        ReflectionHelpers.setStaticField(Build.class, "BOARD", "SDM660");
        assertEquals(7, AudioRecorder.getWorkaroundMode());
    }
}
