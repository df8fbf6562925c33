/*
 * Runs one call-recording session and the notification sound that marks its start. initialize must
 * run first: it stores the application context and preferences, loads settings, clears
 * CallLogTask.lastCallTime, and starts a RecordingStarter thread that fills that field with the
 * newest call log date. It also registers a call log observer. startRecording then builds the
 * recorder and output file from the intent's number and call type, starts recording and plays the
 * sound. releaseResources stops the recorder, and for a finished recording it queues a CallLogTask
 * and bumps the new-recordings count. It then frees the player.
 */
package app.callrecorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.BaseBundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import java.io.File;

import app.audio.FileCleaner;
import app.audio.PreferenceStore;
import app.audio2.AnalyticsLogger;
import app.audio2.AudioRecorderThread;
import app.audio2.CallRecorder;
import app.audio2.CallStateListener;
import app.audio2.StorageUtils;
import app.calllog.CallLogTask;
import app.calllog.ContentChangeObserver;
import app.logging.Logger;

public class CallRecordService implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

    /**
     * Created lazily by playNotificationSound and reused for later plays. releaseResources stops,
     * releases and nulls it, so the next play builds a fresh one.
     */
    public MediaPlayer player = null;
    /**
     * Set from the "phonenumber" extra in startRecording and later handed to CallLogTask. When an
     * intent has no extras it keeps its earlier value, which is null on a fresh instance.
     */
    public String phoneNumber = null;
    public AudioRecorderThread recorder;
    public Context context;

    public boolean showBarIcon = true;
    /**
     * Raw sound resource picked by loadPreferences from PREF_NOTIFY_SOUND_TYPE. A stored type
     * outside 0 to 3 leaves it unchanged, which is 0 on the first load.
     */
    public int soundResId;
    public boolean playSound = false;
    public boolean recordEnabled = false;
    public int playbackState = 0;
    /**
     * Passed to loadLameLibrary in startRecording. resetAudioFormat forces it to 1 when that call
     * returns false.
     */
    public int audioFormat = 0;
    public CallRecorder recordingFiles;
    /**
     * Player volume from 0 to 1, applied to both channels.
     */
    public float volume = 0.0f;

    public SharedPreferences prefs;

    /**
     * Static entry point for RecordingStarter, so the call log read runs on the thread started in
     * initialize rather than on the caller's thread.
     */
    public static void runDelayedInit(CallRecordService service) {
        service.updateLastCallTime();
    }

    private void updateLastCallTime() {
        // Stores the newest call log date, or 0 when none can be read, in the static field shared
        // with CallLogTask.
        CallLogTask.lastCallTime = CallUtils.getLastCallTime(context);
    }

    /**
     * Does nothing unless PREF_NOTIFY_SOUND was true at the last loadPreferences. Every failure is
     * swallowed, so a sound problem never interrupts the recording that has just started.
     */
    public final void playNotificationSound() {
        if (!playSound) {
            return;
        }

        if (player == null) {
            try {
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(soundResId);

                player = new MediaPlayer();
                player.setVolume(volume, volume);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed once setDataSource returns, because MediaPlayer
                // keeps its own reference.
                afd.close();
                player.prepare();
            } catch (Exception ignored) {
            }
        } else {
            try {
                // Rewinds the reused player so each call plays the sound from its start.
                player.seekTo(0);
            } catch (Exception ignored) {
            }
        }

        try {
            // Runs after either branch. If creation failed midway, player may be unprepared or
            // still null, and the resulting exception is ignored.
            player.start();
        } catch (Exception ignored) {
        }
    }

    public void initialize(Context context) {
        // Keeps the application context, which outlives any Activity passed in, because this
        // object holds it for the whole session.
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        loadPreferences(this.context);

        // Cleared before the background thread fills it, so readers see 0 until the newest call
        // log date has been loaded.
        CallLogTask.lastCallTime = 0L;

        try {
            // Creating a thread can throw OutOfMemoryError. It is caught so that the observer
            // below is still registered.
            new Thread(new RecordingStarter(this)).start();
        } catch (OutOfMemoryError oom) {
            Logger.logException(oom);
        }

        try {
            // Registered with descendants set to true, so changes to single call log rows also
            // notify it. On failure the field is reset to null, so other code does not hold an
            // unregistered observer.
            CallLogTask.contentObserver = new ContentChangeObserver(null);
            this.context.getContentResolver().registerContentObserver(
                    CallLog.Calls.CONTENT_URI, true, CallLogTask.contentObserver);
        } catch (Exception e) {
            CallLogTask.contentObserver = null;
            Logger.logException(e);
        }
    }

    public final void loadPreferences(Context context) {
        // Reads through prefs, so this must run after initialize assigns it. The context argument
        // is only used for PreferenceStore.
        audioFormat = prefs.getInt("PREF_AUDIO_FORMAT", 0);
        showBarIcon = prefs.getBoolean("PREF_NOTIFY_BAR_ICON", true);
        recordEnabled = PreferenceStore.getInstanceWithContext(context).isNotifyAfterCall();
        playbackState = 0;
        playSound = prefs.getBoolean("PREF_NOTIFY_SOUND", false);
        int soundSwitch = prefs.getInt("PREF_NOTIFY_SOUND_TYPE", 0);
        if (soundSwitch == 0) {
            soundResId = R.raw.beep;
        } else if (soundSwitch == 1) {
            soundResId = R.raw.coindrop;
        } else if (soundSwitch == 2) {
            soundResId = R.raw.male;
        } else if (soundSwitch == 3) {
            soundResId = R.raw.female;
        }
        int tmpVolume = prefs.getInt("PREF_NOTIFY_SOUND_VOLUME", 50);
        // Stored as a percentage: the default 50 gives 0.5f.
        this.volume = (float)tmpVolume / 100f;
    }

    @SuppressLint("ApplySharedPref")
    public final void resetAudioFormat() {
        final SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("PREF_AUDIO_FORMAT", 1);
        audioFormat = 1;
        // commit writes synchronously, so format 1 is on disk before startRecording continues.
        editor.commit();
    }

    /**
     * Order matters: recorder, format check, CallRecorder, caller info, output file, prepare,
     * start, sound. The sound plays only after start has returned without throwing.
     */
    public void startRecording(Intent intent) {
        try {
            StorageUtils.getSelectedSdCardIndex();
            recorder = new AudioRecorderThread(context);

            // A false result switches the stored format to 1 for this and later sessions.
            if (!recorder.loadLameLibrary(audioFormat)) {
                resetAudioFormat();
            }

            recordingFiles = new CallRecorder(context);
            BaseBundle extras = intent != null ? intent.getExtras() : null;
            if (extras == null) {
                Logger.warn("Phone number NOT provided!");
            } else {
                phoneNumber = (String) extras.get("phonenumber");
                String callType = (String) extras.get("calltype");
                // The two zeros passed here are the remaining CallRecorder call-info arguments,
                // given as constant values.
                recordingFiles.setCallInfo(phoneNumber, callType, 0, 0);
                Logger.debug("Phone number: %s", phoneNumber);
            }

            File tmpfile = recordingFiles.makeOutputFile(phoneNumber);
            // Published even when null, so an earlier session's file is not left in the shared
            // field.
            CallStateListener.currentRecordingFile = tmpfile;

            if (tmpfile == null) {
                AnalyticsLogger.recordException(new RuntimeException("tmpfile is null"));
                Logger.error("RecordService::tmp file is null");
                // Without an output file, the recorder built above is never prepared or started,
                // and no sound plays.
                return;
            }

            recorder.prepare(tmpfile.getAbsolutePath());
            recorder.start();

            playNotificationSound();
        } catch (Exception e) {
            Logger.logError(e, "RecordService::onStart caught unexpected exception");
            // A partly started recorder is stopped. OutOfMemoryError needs its own catch below
            // because it is an Error, not an Exception.
            if (recorder != null) {
                recorder.stopRecording();
            }
        } catch (OutOfMemoryError e) {
            Logger.logError(e, "RecordService::onStart caught OutOfMemoryError");
            if (recorder != null) {
                recorder.stopRecording();
            }
        }
    }

    /**
     * Call after startRecording. A failure in the first block, including a null recordingFiles, is
     * only logged, and the player is still released afterwards.
     */
    public void releaseResources() {

        try {
            if (recorder != null) {
                recorder.stopRecording();
                // Nulling the recorder makes a repeated call skip stopping it again.
                recorder = null;
            }

            // Only a recording that finishRecording reports as done gets a CallLogTask, a file
            // list refresh and a higher new-recordings count.
            if (recordingFiles.finishRecording()) {

                // The task runs on AppExecutors with the number, output path and start time
                // captured at this moment.
                AppExecutors.execute(new CallLogTask(context, phoneNumber,
                        recordingFiles.getOutputPath(), recordingFiles.getStartTime()));

                if (PreferenceStore.getInstanceWithContext(context).isPremiumSubscribed()) {
                    FileCleaner fl = new FileCleaner(
                            PreferenceStore.getInstance().getDefaultLocation(), context);
                    fl.refreshFileList("RecordingManager");
                }

                int newRecordingsCount = PreferenceStore.getInstance().getNewRecordingsCount();
                // Read-then-write increment of the stored count: 3 becomes 4.
                PreferenceStore.getInstance().setNewRecordingsCount(newRecordingsCount + 1);
            }
        } catch (Throwable th) {
            Logger.logError(th, "Record Service onDestroy error");
        }

        Logger.debug("RecordService::onDestroy calling recorder.release(2)");
        if (player != null) {
            try {
                Logger.debug("RecordService::onDestroy calling recorder.release()3");
                player.stop();
                player.release();
                // Nulled so the next playNotificationSound builds a new player instead of using a
                // released one.
                player = null;
                Logger.debug("RecordService::onDestroy calling recorder.release()4");
            } catch (Throwable d) {
                Logger.logError(d, "Player Release Exception:");
            }
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Logger.debug("RecordService got MediaRecorder onInfo callback with what: " + what + " extra: " +
                extra);
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Logger.error("RecordService got MediaRecorder onError callback with what: " + what + " extra: " +
                extra);
        // Releases the MediaRecorder that reported the error. onInfo above only logs.
        mr.release();
    }
}
