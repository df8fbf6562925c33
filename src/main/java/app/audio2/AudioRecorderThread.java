/*
 * Records audio on its own thread and streams the samples to an MP3 or WAV writer at filePath. A
 * caller first calls prepare(path), which reads the audio source, gain, rate, channel and encoding
 * settings from preferences, and then starts the thread. run() obtains a recorder through
 * createRecorder, which falls back to a 16-combination scan and persists whichever combination
 * initializes. It then picks the writer from audioFormat and loops, reading into sampleBuffer and
 * passing each chunk through writeSamples. stopRecording, called from another thread, sets the
 * volatile stopRequested flag and polls finished, which releaseResources sets once the recorder,
 * encoder and player are released.
 */
package app.audio2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.uraroji.garage.android.lame.Lame;

import app.audio.AudioRecorder;
import app.audio.PreferenceStore;
import app.logging.Logger;

public class AudioRecorderThread extends Thread {

    /**
     * Static, so one recorder reference is shared by every instance. run() assigns it and
     * releaseResources stops, releases and nulls it.
     */
    public static AudioRecorder activeRecorder = null;
    /**
     * Multiplier on AudioRecord.getMinBufferSize for the recorder's buffer size. For example, a
     * minimum of 640 gives 1280.
     */
    public static int bufferFactor = 2;
    public AudioFrameListener encoder;
    public boolean amplifyEnabled;
    /**
     * Set in prepare as 1 + level / 10 and applied to each sample in writeSamples only when
     * amplifyEnabled is true.
     */
    public float gainFactor;
    public Context context;
    public short[] sampleBuffer;
    /**
     * Holds the result of the last getMinBufferSize call made in createRecorder. run() uses it as
     * the count for each read.
     */
    public int minBufferSize;
    /**
     * Written by stopRecording on another thread and checked once per loop pass in run(). Because
     * it is volatile, the write is seen without locking.
     */
    public volatile boolean stopRequested = false;
    public String filePath;
    /**
     * Cleared at the start of run() and set only as the last step of releaseResources.
     * stopRecording polls it.
     */
    public volatile boolean finished = false;
    public int sampleRate = 8000;
    public int channelConfig;
    /**
     * 0 makes run() use the MP3 path and any other value the WAV path. applyRecordingConfig or the
     * MP3 fallback can force it to 1.
     */
    public int audioFormat = 0;
    public int encodingFormat;
    public int bitsPerSample = 0;
    public long startTime = 0;
    public int maxDurationMs = 15000;
    /**
     * True only after prepare switched AudioManager to MODE_IN_COMMUNICATION, so stopRecording
     * restores MODE_NORMAL only in that case.
     */
    public boolean communicationModeSet = false;
    public int audioSource;
    public MediaPlayer player = null;
    /**
     * Set by writeSamples. If it is still false when run() ends, the file is reported through
     * setFileNoDataRecorded.
     */
    public boolean dataWritten = false;
    public int bufferLength;


    public AudioRecorderThread(Context context) {
        this.context = context;
    }


    /**
     * Asks the run loop to end, then blocks the calling thread until finished becomes true or
     * about two seconds have passed.
     */
    public void stopRecording() {
        Logger.debug("Trying to STOP recording");
        stopRequested = true;
        int i = 0;
        // The post-increment test allows at most ten 200 ms sleeps.
        while (!finished && i++ < 10) {
            try {
                Logger.debug("SLEEPING, WAITING...");
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Still not finished after the wait: on SDK below 33, releaseResources runs on a new
        // thread so this caller returns without waiting. An OutOfMemoryError from creating that
        // thread is only recorded.
        if (!finished) {
            Logger.warn("Audio IN Close, done is still false");
            AnalyticsLogger.recordException(new RuntimeException("Audio IN Close"));
            try {
                if (Build.VERSION.SDK_INT < 33) {
                    Thread myThread = new Thread() {
                        @Override
                        public void run() {
                            Logger.warn("Releasing Resources from the Thread");
                            releaseResources();
                        }
                    };
                    myThread.start();
                }
            } catch (OutOfMemoryError error) {
                AnalyticsLogger.recordException(error);
            }
        }

        if (communicationModeSet) {
            try {
                AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                communicationModeSet = false;
            } catch (Exception e) {
                AnalyticsLogger.recordException(e);
            }
        }

        Logger.debug("DONE");


    }

    /**
     * Sizes sampleBuffer, counted in shorts, as sampleRate × bytes per sample × channels × 5. For
     * example, 8000 Hz 16-bit mono gives 8000 × 2 × 1 × 5 = 80000. It must run after those three
     * fields hold their final values.
     */
    public final void allocateBuffer() {

        int channels = 2;
        if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
            channels = 1;
        }

        int encodeBytes = 1;
        if (encodingFormat == AudioFormat.ENCODING_PCM_16BIT) {
            encodeBytes = 2;
        }

        bufferLength = sampleRate * encodeBytes * channels * 5;
        sampleBuffer = new short[bufferLength];
    }

    /**
     * Tries the settings prepare stored, then scans alternatives. Returns the first recorder that
     * reaches STATE_INITIALIZED, or null if none does.
     */
    public final AudioRecorder createRecorder() {
        AudioRecorder newRecorder = null;
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encodingFormat);
        try {
            newRecorder = new AudioRecorder(context, audioSource, sampleRate, channelConfig,
                    encodingFormat, minBufferSize * bufferFactor, true);

            // Polls the state with up to six 100 ms sleeps (counter 0 through 5, breaking once it
            // exceeds 4), about 600 ms, before the final check.
            int audioReadAttempts = 0;
            while (newRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                SystemClock.sleep(100);
                if (audioReadAttempts > 4) {
                    break;
                }
                audioReadAttempts++;
            }
            if (newRecorder.getState() == AudioRecord.STATE_INITIALIZED) {

                Logger.debug("RECORDER CREATED" + sampleRate + channelConfig + encodingFormat);
                allocateBuffer();

                return newRecorder;
            }
            // Releases the recorder that never initialized before the scan creates others.
            newRecorder.release();

        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.recordException(e);
        }

        //before we give up, scan different sample rates and formats
        // It's a matrix of two formats, four rates & two channel types = 16 combinations
        short encodingFormats[] = {AudioFormat.ENCODING_PCM_16BIT,
                AudioFormat.ENCODING_PCM_8BIT};

        int sampleRates[] = {44100, 22050, 8000, 11025};//sampling rates.

        //channels
        short channelConfigs[] = {AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.CHANNEL_IN_STEREO};

        // Scan order is 16-bit before 8-bit, mono before stereo, and rates 44100, 22050, 8000,
        // 11025. For example, if 16-bit mono fails at 44100 but works at 22050, the 22050 recorder
        // is returned.
        for (short enc : encodingFormats) {

            for (short chan : channelConfigs) {
                for (int rate : sampleRates) {
                    try {
                        Logger.debug("Attempting rate " + rate + "Hz, bits: " + enc + ", channel: "
                                + chan);
                        minBufferSize = AudioRecord.getMinBufferSize(rate, chan, enc);
                        // Skips combinations for which the platform reports an error size, instead
                        // of constructing a recorder with a negative buffer.
                        if (minBufferSize != AudioRecord.ERROR_BAD_VALUE &&
                                minBufferSize != AudioRecord.ERROR) {
                            newRecorder = new AudioRecorder(context, audioSource, rate, chan, enc, minBufferSize * bufferFactor, true);
                            int audioReadAttempts = 0;
                            while (newRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                                SystemClock.sleep(100);
                                if (audioReadAttempts > 4) {
                                    break;
                                }
                                audioReadAttempts++;
                            }
                            if (newRecorder.getState() == AudioRecord.STATE_INITIALIZED) {

                                //Hooray, recorder ready, track the current settings and return the recorder object!
                                applyRecordingConfig(rate, chan, enc);
                                // Runs after applyRecordingConfig so the buffer is sized from the
                                // accepted rate, channels and encoding.
                                allocateBuffer();


                                String logmessage = "RECORDER CREATED IN LOOP, rate:" + rate + " channels:" + chan
                                        + " encoding:" + enc;
                                Logger.debug(logmessage);

                                AnalyticsLogger.logMessage(logmessage);
                                AnalyticsLogger.recordException(new RuntimeException("LOOP"));

                                return newRecorder;
                            }
                            newRecorder.release();

                        }
                    } catch (Exception e) {
                        // A failing combination is only logged, and the scan moves on to the next
                        // one.
                        Logger.errorWithMessage(e, rate + "Exception, keep trying.");
                    }
                }
            }
        }

        //give up, no usable audio source found
        return null;
    }


    /**
     * Loads the native LAME library only when workmode is 0. Returns false only if that load
     * throws UnsatisfiedLinkError, so any nonzero workmode returns true.
     */
    public boolean loadLameLibrary(int workmode) {
        if (workmode == 0) {
            try {
                Lame.loadLibrary();
            } catch (UnsatisfiedLinkError error) {
                error.printStackTrace();
                AnalyticsLogger.logMessage("UnsatisfiedLinkError");
                AnalyticsLogger.recordException(error);
                return false;
            }
        }

        return true;

    }

    /**
     * Must be called before the thread starts, since it fills the fields that createRecorder and
     * run() read.
     */
    public void prepare(String filePath) {

        this.filePath = filePath;


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int workmode = AudioRecorder.getWorkaroundMode();

        // Picks the default used when no PREF_AUDIO_SOURCE is stored. With a workaround mode above
        // 0 the default is VOICE_CALL, and on SDK 28 it is VOICE_COMMUNICATION.
        if (workmode > 0) {
            audioSource = sp.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_CALL);
        } else {
            if (Build.VERSION.SDK_INT == 28) {
                audioSource = sp.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            } else if (Build.VERSION.SDK_INT > 28) {
                if (!DeviceBrandChecker.isNokiaOrHmd()) {
                    audioSource = sp.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.MIC);
                } else {
                    // On devices matched by DeviceBrandChecker, the stored preference is ignored
                    // and MIC is forced. The audio mode also switches to communication, and the
                    // flag lets stopRecording undo that.
                    audioSource = MediaRecorder.AudioSource.MIC;
                    try {
                        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        communicationModeSet = true;
                    } catch (Exception e) {
                        AnalyticsLogger.recordException(e);
                    }
                }
            } else if (Build.VERSION.SDK_INT >= 23 || (Build.VERSION.SDK_INT == 22 && Build.BOARD.contains("msm89"))) {
                // SDK 23 to 27, and SDK 22 boards whose name contains "msm89", default to
                // VOICE_COMMUNICATION.
                audioSource = sp.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            } else {
                // Everything else uses VOICE_CALL as default
                audioSource = sp.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_CALL);
            }
        }

        amplifyEnabled = PreferenceStore.getInstanceWithContext(context).isUseAudioGain();
        int level = PreferenceStore.getInstanceWithContext(context).getAudioGainLevel();
        // Float division of the integer level. For example, level 5 gives 1.5f and level 0 gives
        // 1.0f.
        gainFactor = 1.0f + level / 10.0f;

        int quality = PreferenceStore.getInstanceWithContext(context).getQualityLevel();
        audioFormat = PreferenceStore.getInstanceWithContext(context).getAudioFormat();

        // Quality 0 to 3 map to 8000, 11025, 22050 and 44100 Hz. Any other value keeps the current
        // sampleRate, and only quality 0 sets bitsPerSample.
        if (quality == 0) {
            sampleRate = 8000;
            bitsPerSample = 16;
        } else if (quality == 1) {
            sampleRate = 11025;
        } else if (quality == 2) {
            sampleRate = 22050;
        } else if (quality == 3) {
            sampleRate = 44100;
        }
        // Taken straight from preferences. createRecorder's scan may replace both.
        channelConfig = PreferenceStore.getInstanceWithContext(context).getAudioChannels();
        encodingFormat = PreferenceStore.getInstanceWithContext(context).getAudioEncodingBitRate();

        Logger.debug("Setting Sampling rate to%s", sampleRate);

    }


    /**
     * Starts the MP3 writer. On UnsatisfiedLinkError it stores 1 under PREF_AUDIO_FORMAT with a
     * synchronous commit, sets audioFormat to 1, and continues this recording as WAV.
     */
    public final void startMp3Recording(int bufferLength) {
        try {
            Logger.debug("MP3, Using MP3 Encoder");
            encoder = new Mp3RecordingThread();
            // The MP3 writer always gets one channel and the bitsPerSample field, whatever
            // channelConfig holds.
            encoder.onFrame((short) 1, (short) 1, sampleRate,
                    (short) bitsPerSample, 1000000, bufferLength,
                    filePath);
            return;
        } catch (UnsatisfiedLinkError e) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("PREF_AUDIO_FORMAT", 1);
            audioFormat = 1;
            editor.commit();
        }

        startWavRecording(bufferLength);

    }

    /**
     * Derives channels and bits for the WAV header. Mono with PCM_16BIT gives 1 channel and 16
     * bits, any non-mono config counts as 2 channels, and any non-16-bit encoding as 8 bits.
     */
    public final void startWavRecording(int bufferLength) {

        Logger.debug("WAV, Using WAV Audio format");
        encoder = new WaveFileWriter();
        int numChannelsClone = 2;
        if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
            numChannelsClone = 1;
        }
        int bitsPerSampleClone = 8;
        if (encodingFormat == AudioFormat.ENCODING_PCM_16BIT) {
            bitsPerSampleClone = 16;
        }
        encoder.onFrame((short) 1, (short) numChannelsClone, sampleRate,
                (short) bitsPerSampleClone, 1000000, bufferLength, filePath);
        encoder.onStart();

    }


    /**
     * Each resource is released in its own try block, so one failure does not skip the rest.
     * activeRecorder and player are nulled afterwards, so a later call skips them.
     */
    public void releaseResources() {


        Logger.info("Recording file closed");


        //stop the audio driver
        if (activeRecorder != null) {
            try {
                activeRecorder.stopRecording();
                activeRecorder.release();
                activeRecorder = null;
            } catch (Throwable t) {
                Logger.error(t);
            }
        }


        try {
            if (encoder != null) {
                encoder.onStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (player != null) {
            try {
                player.stop();
                player.release();
                player = null;
            } catch (Throwable t) {
                Logger.error(t);
            }
        }


        // Set last, so stopRecording stops waiting only after the releases above have been
        // attempted.
        finished = true;
    }

    /**
     * Stores VOICE_COMMUNICATION as the source preference. apply() writes asynchronously.
     */
    public final void resetAudioSourcePreference() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_AUDIO_SOURCE",
                MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        editor.apply();
    }


    /**
     * Records the combination found by the scan and persists it through PreferenceStore.
     * audioFormat becomes 1 for 11025 Hz, 8-bit or stereo; for example, 22050 Hz 16-bit mono keeps
     * 0 and quality 2.
     */
    public final void applyRecordingConfig(int rate, int chan, int enc) {
        bitsPerSample = 0;
        audioFormat = 0;


        // Stays 0 for 8000 Hz and for any rate not listed. Only 8000 Hz sets bitsPerSample to 16,
        // which was reset to 0 above.
        int quality = 0;
        if (rate == 8000) {
            sampleRate = 8000;
            bitsPerSample = 16;
        } else if (rate == 11025) {
            // 11025 Hz forces WAV output
            sampleRate = 11025;
            audioFormat = 1;
            quality = 1;
            Logger.debug("11025, Forced to use 11025");
            AnalyticsLogger.logMessage("11025, Forced to use 11025");
            AnalyticsLogger.recordException(new RuntimeException("11025"));

        } else if (rate == 22050) {
            sampleRate = 22050;
            quality = 2;
        } else if (rate == 44100) {
            sampleRate = 44100;
            quality = 3;
        }

        if (enc == AudioFormat.ENCODING_PCM_8BIT) {
            // 8 bit input forces WAV output
            audioFormat = 1;
            Logger.debug("8BITOCM, Forced to use ENCODING_PCM_8BIT");
            AnalyticsLogger.logMessage("8BITOCM, Forced to use ENCODING_PCM_8BIT");
            AnalyticsLogger.recordException(new RuntimeException("ENCODING_PCM_8BIT"));

        }

        // stereo input forces WAV output
        if (chan == AudioFormat.CHANNEL_IN_STEREO) {
            audioFormat = 1;
            Logger.debug("STEREO, Forced to use CHANNEL_IN_STEREO");
            AnalyticsLogger.logMessage("STEREO, Forced to use CHANNEL_IN_STEREO");
            AnalyticsLogger.recordException(new RuntimeException("CHANNEL_IN_STEREO"));

        }

        channelConfig = chan;
        encodingFormat = enc;
        PreferenceStore.getInstance().setAudioChannels(channelConfig);
        PreferenceStore.getInstance().setAudioEncodingBitRate(encodingFormat);
        PreferenceStore.getInstance().setQualityLevel(quality);
        PreferenceStore.getInstance().setAudioFormat(audioFormat);
    }


    /**
     * Amplifies in place and clips to the 16-bit range, then forwards the same count to the
     * encoder. For example, 30000 × 1.5 = 45000 becomes 32767, and −30000 becomes −32768. The
     * encoder must already be set.
     */
    public final void writeSamples(short[] buffer, int size) {
        dataWritten = true;

        if (amplifyEnabled) {

            int sample;
            for (int i = 0; i < size; i++) {
                try {
                    sample = (int) (gainFactor * (buffer[i]));

                    //clip if above 16 bit capacity
                    if (sample < Short.MIN_VALUE) {
                        sample = Short.MIN_VALUE;
                    } else if (sample > Short.MAX_VALUE) {
                        sample = Short.MAX_VALUE;
                    }

                    buffer[i] = (short) sample;
                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsLogger.recordException(e);
                    // On an exception the remaining samples are left unamplified but are still
                    // passed to onData.
                    break;
                }
            }
        }
        encoder.onData(buffer, size);
    }


    /**
     * Runs the full recording lifecycle. Every exit, including the early returns, goes through the
     * finally block, which calls releaseResources and so sets finished.
     */
    @Override
    public void run() {

        int nRead = 0;

        // Raises this thread to audio-urgent priority so reads keep pace with capture.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        finished = false;

        boolean switchedToMic = PreferenceStore.getInstance().isSwitchedToMic();

        try {

            activeRecorder = createRecorder();

            //recording failed, try again with another audio source
            if (activeRecorder == null && audioSource == MediaRecorder.AudioSource.VOICE_CALL && !switchedToMic) {
                // Retries only once: the stored switchedToMic flag blocks later retries. The retry
                // uses VOICE_COMMUNICATION and also saves it as the source preference.
                Logger.debug("ERROR while setting audio source, retrying with MIC");
                PreferenceStore.getInstance().setSwitchedToMic(true);
                audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                resetAudioSourcePreference();

                AnalyticsLogger.logMessage("Audio IN::Run, Error Creating recorder with default source, switched to MIC");
                AnalyticsLogger.recordException(new RuntimeException("Recorder Exception"));
                activeRecorder = createRecorder();

            }

            if (activeRecorder == null) {
                AnalyticsLogger.logMessage("Audio IN::FATAL, Error Creating recorder with all possible options!");
                AnalyticsLogger.recordException(new RuntimeException("Recorder Exception"));
                return;
            }


            // Audio encoding format setting can be forced real-time based on audio configuration
            if (audioFormat == 0) {
                // audioFormat may have been changed during createRecorder, so the writer is chosen
                // only after the recorder exists.
                startMp3Recording(bufferLength);
            } else {
                startWavRecording(bufferLength);
            }


            activeRecorder.startRecording();

            Logger.debug("Entering main loop");
            while (true) {


                // Checked once per read, so a stop takes effect after the current read returns.
                if (stopRequested) {

                    return;
                }


                // Chooses the read call by SDK range: readBlocking on M through R and on 33 and
                // above, read otherwise. Each call reads up to minBufferSize samples.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    nRead = activeRecorder.read(sampleBuffer, 0, minBufferSize);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    nRead = activeRecorder.readBlocking(sampleBuffer, 0, minBufferSize, 1);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    nRead = activeRecorder.read(sampleBuffer, 0, minBufferSize);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    nRead = activeRecorder.readBlocking(sampleBuffer, 0, minBufferSize, 1);
                }


                // Zero samples means sleep 20 ms and retry. A negative error code ends the
                // recording, and a positive count is written.
                if (nRead == 0) {
                    Thread.sleep(20);
                } else {
                    if (nRead < 0) {
                        Logger.warn("Error reading voice audio, read returned:%s", nRead);
                        AnalyticsLogger.recordException(new RuntimeException("Recorder Read Exception"));
                        return;
                    }
                    writeSamples(sampleBuffer, nRead);
                }


            }

        } catch (Exception e) {

            Logger.errorWithMessage(e, "Error reading voice audio");
            AnalyticsLogger.logMessage("Audio IN::Run, Error reading voice audio");
            AnalyticsLogger.recordException(e);
        } catch (OutOfMemoryError outOfMemoryError) {
            AnalyticsLogger.recordException(outOfMemoryError);
        } finally {

            Logger.debug("AudioIn.run() - m_filePath: " + filePath + "; writeDataCalled: " + dataWritten);

            // Reports the path when nothing was written. Otherwise the flag is cleared for the
            // next run.
            if (!dataWritten) {
                PreferenceStore.getInstance().setFileNoDataRecorded(filePath);
            } else {
                dataWritten = false;
            }

            try {
                releaseResources();
            } catch (Exception sde1) {
                Logger.error(sde1);
            }


        }


    }


}
