/*
 * Foreground service that records one call per start command and finishes the recording when
 * destroyed. onCreate loads settings, starts RecordServiceStartTask on its own thread and
 * registers a call log observer. Each onStartCommand runs startRecording, which builds an
 * AudioRecorderThread and a CallRecorder, writes to the file the CallRecorder picks and may play a
 * notify sound. onDestroy stops the recorder; if the CallRecorder reports a finished recording, it
 * queues a CallLogTask and raises the new recordings count. State is shared with other classes
 * through CallLogTask.lastCallTime, CallLogTask.contentObserver and
 * CallStateListener.currentRecordingFile.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import app.audio.FileCleaner;
import app.audio.PreferenceStore;

import app.callrecorder.AppExecutors;
import app.callrecorder.CallUtils;

import app.audio2.AnalyticsLogger;
import app.audio2.AudioRecorderThread;
import app.audio2.CallRecorder;
import app.audio2.CallStateListener;
import app.audio2.NotificationChannelSetup;
import app.audio2.NotificationHelper;
import app.audio2.RecordServiceBinder;
import app.audio2.RecordServiceStartTask;
import app.audio2.StorageUtils;

import app.calllog.CallLogTask;
import app.calllog.ContentChangeObserver;

import androidx.core.content.ContextCompat;
import app.logging.Logger;
import androidx.core.app.NotificationCompat;

import java.io.File;

public class RecordService extends Service implements MediaRecorder.OnInfoListener,
        MediaRecorder.OnErrorListener 
{
	/**
	 * Replaced by each startRecording, then stopped and set to null in onDestroy.
	 */
	public AudioRecorderThread recorder = null;
	public MediaPlayer player = null;
	/**
	 * Call type and number come from the start intent's extras; they keep their previous values
	 * when an intent has no extras.
	 */
	public String callType = null;
	public String phoneNumber = null;
	public long startTime;
	public CallRecorder recordingInfo;
	/**
	 * Raw resource id chosen in loadPreferences from sound type setting 0 to 3; any other setting
	 * leaves the previous value, which is 0 on first load.
	 */
	public int soundRes;

	public boolean isRecordingActive = false;


	public boolean isStopRequested = false;
	
	// Settings
	public boolean showNotificationIcon = true;
	public boolean playNotifySound = false;
	public boolean isAutoRecordEnabled = false;
	public int playCount = 0;
	public int audioFormat = 0;
	public float soundVolume = 0.0f;

	/**
	 * Both are set in onCreate before loadPreferences, which reads prefs, so they are null until
	 * then.
	 */
	public Context appContext;
	public SharedPreferences prefs;

	public final RecordServiceBinder binder = new RecordServiceBinder();

	/**
	 * Static wrapper so code outside the class can trigger the private timestamp update.
	 */
	public static void refreshCallTimestamp(RecordService service) {
		service.setCallTimestamp();
	}
	
	private void setCallTimestamp()
	{
		// Stored in a static field shared with CallLogTask; onCreate resets it to 0.
		CallLogTask.lastCallTime = CallUtils.getLastCallTime(appContext);
	}

	/**
	 * Uses the application context and BIND_AUTO_CREATE, so the service is created if needed. Once
	 * connected, it starts itself in the foreground with the caller's intent, which reaches
	 * onStartCommand and so startRecording. Unbinding at once does not end the service, because it
	 * was also started.
	 */
	public static void bindToService(Context context, final Intent intent) {
		final Context appContext = context.getApplicationContext();
		// Query the running service to promote it immediately if needed
		appContext.bindService(new Intent(context, RecordService.class), new ServiceConnection() {
			@Override public void onServiceConnected(ComponentName name, IBinder service) {
				if (service instanceof RecordServiceBinder) {
					RecordService holder = ((RecordServiceBinder) service).getService();
					if (holder != null) {
						holder.startForegroundCompat(intent);
					}
				}
				appContext.unbindService(this);
			}

			@Override public void onServiceDisconnected(ComponentName name) {}
		}, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * On O and later (its only caller starts the service directly below O) the service is bound
	 * and then started in the foreground with the same intent.
	 */
	public static void startServiceCompat(Context context, Intent intent) {
		bindToService(context, intent);
	}

	public final void playSound()
	{
		// Nothing plays unless the notify sound setting is on.
		if (!playNotifySound) return;
		
		// The player is created once and reused: a later call rewinds to the start instead of
		// reloading the resource.
		if (player == null) 
		{
			try 
			{
				final AssetFileDescriptor afd =
						    getResources().openRawResourceFd(soundRes);
				
				player = new MediaPlayer();
				player.setVolume(soundVolume, soundVolume);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					    		afd.getLength());
				// The descriptor can be closed once setDataSource returns.
				afd.close();
				player.prepare();
			} catch (Exception e) {
				
			}
		}
		else 
		{
			try {
				player.seekTo(0);
			} catch (Exception e) {
				
			}
		}
		
		// Each step catches and ignores its own exceptions, so a failed player does not interrupt
		// the recording that called this.
		try {
			player.start();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Only on O and later: startForegroundService delivers the intent to onStartCommand, and
	 * showNotification calls startForeground, which that API requires soon after the start. Below
	 * O this does nothing.
	 */
	public void startForegroundCompat(Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ContextCompat.startForegroundService(this, intent);
			showNotification();
		}
	}

	public final void loadPreferences(Context context)
	{
		audioFormat = prefs.getInt("PREF_AUDIO_FORMAT", 0);
        showNotificationIcon = prefs.getBoolean("PREF_NOTIFY_BAR_ICON", true);
        isAutoRecordEnabled = PreferenceStore.getInstanceWithContext(context).isNotifyAfterCall();
        // Per-recording state is reset here as well, and this runs from every onCreate.
        playCount = 0;
        isRecordingActive = false;
        isStopRequested = false;

        playNotifySound = prefs.getBoolean("PREF_NOTIFY_SOUND", false);
        int soundId = prefs.getInt("PREF_NOTIFY_SOUND_TYPE", 0);
        if(soundId == 0)
        	soundRes = R.raw.beep;
        else if(soundId == 1)
        	soundRes = R.raw.coindrop;
        else if(soundId == 2)
        	soundRes = R.raw.male;
        else if(soundId == 3)
        	soundRes = R.raw.female;
        // The stored setting is scaled for MediaPlayer: the default 50 becomes 0.5. The float cast
        // comes before the division so the result does not truncate to 0.
        soundVolume = ((float)prefs.getInt("PREF_NOTIFY_SOUND_VOLUME", 50))/100;
	}

	/**
	 * Called when loadLameLibrary rejects the chosen format. It switches to format 1 in memory and
	 * writes it with commit, which is synchronous, so the fallback is stored before recording
	 * continues.
	 */
	@SuppressLint("ApplySharedPref")
	public final void resetAudioFormat() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("PREF_AUDIO_FORMAT", 1);
		audioFormat = 1;
		prefsEditor.commit();
	}
	
	/**
	 * Makes the service foreground under id 121122; any exception is logged so the caller keeps
	 * going.
	 */
	public final void showNotification() 
	{
		try 
		{

			Intent intent = new Intent(this, MainActivity.class);
			PendingIntent resultPendingIntent;
			// FLAG_IMMUTABLE exists from M (API 23), so it is added only there.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				resultPendingIntent =
						PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				resultPendingIntent =
						PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			NotificationChannelSetup.create(appContext).setupRecordingChannel();
			Notification n;
			if (showNotificationIcon) {
				// Clears any earlier recording notification before the foreground one is posted.
				NotificationHelper.cancelRecordingNotification(appContext);

				NotificationCompat.Builder builder =
					new NotificationCompat.Builder(this, "channel_01")
						.setSmallIcon(R.drawable.record_notification)
						.setContentTitle(appContext.getString(R.string.in_app_name))
						.setContentText(appContext
							.getString(R.string.recording_call))
						.setContentIntent(resultPendingIntent);
				n = builder.build();
			} else {
				// startForeground still needs a notification when the icon setting is off, so an
				// empty icon and blank text are used.
				NotificationCompat.Builder builder =
						new NotificationCompat.Builder(this, "channel_01")
						.setSmallIcon(R.drawable.empty)
						.setContentTitle("")
						.setContentText("")
						.setContentIntent(resultPendingIntent);
				n = builder.build();
			}

			startForeground(121122, n);

		} catch (Exception e) {

			Logger.logException(e);
		}
	}
	
	public void startRecording(Intent intent)
	{
		try {
			StorageUtils.getSelectedSdCardIndex();

			recorder = new AudioRecorderThread(appContext);
			// If the library rejects the configured format, the format is reset to 1 and saved for
			// later recordings.
			if(!recorder.loadLameLibrary(audioFormat)) {
				resetAudioFormat();
			}
			recordingInfo = new CallRecorder(appContext);

			BaseBundle extras = null;
			if (intent != null)
			{
				extras = intent.getExtras();
			}

			// Missing extras, as with the null intent of a sticky restart, are only logged; the
			// output file is then named from the earlier number, or from null.
			if (extras == null) 
			{
				Logger.info("Phone number NOT provided!");
			}
			else
			{
				// Save phone number
				phoneNumber = (String) extras.get("phonenumber");
				callType = (String) extras.get("calltype");
				recordingInfo.setCallInfo(phoneNumber, callType, 0, 0);
				Logger.debug("Phone number: %s", phoneNumber);
			}

			File tmpfile = recordingInfo.makeOutputFile(phoneNumber);
			// Published before the null check, so other code sees null when no file could be made.
			CallStateListener.currentRecordingFile = tmpfile;

			// Without a file, no recording starts and no sound plays.
			if(tmpfile == null) {
				AnalyticsLogger.recordException(new RuntimeException("tmpfile is null"));
				Logger.warn("RecordService::tmp file is null");
				return;
			}

			recorder.prepare(tmpfile.getAbsolutePath());
			recorder.start();
			// Start time and sound follow only a successful start. Any Exception or
			// OutOfMemoryError above stops a recorder that was already created.
			startTime = System.currentTimeMillis();
			playSound();
		} catch (Exception e) {
			Logger.logException(e, "RecordService::onStart caught unexpected exception");
			if (recorder != null)
			{
				recorder.stopRecording();
			}
		} catch (OutOfMemoryError oom) {
			Logger.logException(oom, "RecordService::onStart caught OutOfMemoryError");
			if (recorder != null)
			{
				recorder.stopRecording();
			}
		}
	}

	@Override 
	public IBinder onBind(Intent intent) 
	{
		binder.setService(this);
		return binder;
	}
	

	@Override 
	public void onCreate() 
	{
		// Context and prefs must exist before loadPreferences, which reads prefs.
		appContext = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		loadPreferences(appContext);
		// Reset on each creation of the service.
		CallLogTask.lastCallTime = 0;
		
		try {
			// Runs on a separate thread so onCreate returns without waiting; an OutOfMemoryError
			// from creating the thread is logged.
			new Thread(new RecordServiceStartTask(this)).start();
		} catch (OutOfMemoryError oom) {
			Logger.logException(oom);
		}

		try {
			// Observes the call log URI and its descendants; if registration fails, the shared
			// field is set back to null.
			CallLogTask.contentObserver = new ContentChangeObserver(null);
			appContext.getContentResolver().registerContentObserver(
					CallLog.Calls.CONTENT_URI, true, CallLogTask.contentObserver);
		} catch (Exception e) {
			CallLogTask.contentObserver = null;
			Logger.logException(e);
		}

	}

	@Override 
	public void onDestroy() 
	{
		Logger.debug("RecordService::onDestroy calling recorder.release(0)");
		super.onDestroy();
		Logger.debug("RecordService::onDestroy calling recorder.release(1)");
		
		// Recording cleanup sits under one Throwable handler. If no start command ever ran,
		// recordingInfo is null and the resulting exception is logged here.
		try {
			if (recorder != null) 
			{
				recorder.stopRecording();
				recorder = null;
			}

			// Only a recording that finishRecording accepts is logged, cleaned up for premium
			// users and counted, so a count of 3 becomes 4.
			if (recordingInfo.finishRecording()) {
				AppExecutors.execute(new CallLogTask(appContext, phoneNumber,
						recordingInfo.getOutputPath(), recordingInfo.getStartTime()));
				if (PreferenceStore.getInstanceWithContext(appContext).isPremiumSubscribed()) {
					FileCleaner fileCleaner = new FileCleaner(PreferenceStore.getInstance().getDefaultLocation(), this.getApplicationContext());
					fileCleaner.refreshFileList("RecordService");
				}
				int newRecCount = PreferenceStore.getInstance().getNewRecordingsCount();

				PreferenceStore.getInstance().setNewRecordingsCount(newRecCount + 1);
			}

		} catch (Throwable t) {
			Logger.logException(t, "Record Service onDestroy error");
		}

		Logger.debug("RecordService::onDestroy calling recorder.release(2)");
		
		// Player release sits outside the recording handler, so it still runs if the cleanup above
		// throws.
		if (player != null) 
		{
			try {
				Logger.debug("RecordService::onDestroy calling recorder.release()3");
				player.stop();
				player.release();
				player = null;
				Logger.debug("RecordService::onDestroy calling recorder.release()4");
			} catch (Throwable t) {
				Logger.logException(t, "Player Release Exception:");
			}
		}
	}

	/**
	 * False means onRebind is not requested, and onRebind below does nothing.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
	}

	/**
	 * Each start command begins a new recording; START_STICKY restarts after a kill arrive with a
	 * null intent.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) 
	{
		startRecording(intent);
		return START_STICKY;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		Logger.debug("RecordService got MediaRecorder onInfo callback with"
				+ " what: " + what + " extra: " + extra);
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Logger.warn("RecordService got MediaRecorder onError callback with"
				+ " what: " + what + " extra: " + extra);
		// Releases only the MediaRecorder passed to the callback.
		mr.release();
	}
}
