/*
 * Keeps a caller-ID and blocking service alive in the foreground and owns at most one
 * CallRecordService at a time. Outside callers use the static helpers. startServiceCompat starts
 * the service directly below Android O; on O and later it binds and the service promotes itself.
 * handleCallEvent queues number lookups, and sendIntentToService hands a recording intent to the
 * live instance or to RecordingWork. The static weak reference is set in onCreate and cleared in
 * onDestroy; isServiceRunning and stopRecording read it to find the live service.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.zenrelix.call.blocker.caller.id.callmaster.utils.RecordingWork;

import app.audio.PreferenceStore;

import app.callrecorder.AppExecutors;
import app.callrecorder.CallRecordService;

import app.audio2.CallerIdBinder;
import app.audio2.NotificationChannelSetup;

import app.callblock.CalldoradoSearchTask;
import app.callblock.CommunitySpamLookupTask;

import androidx.core.content.ContextCompat;
import app.device.DeviceFilter;
import app.logging.Logger;
import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;

public class CallerIdService extends Service
{
	/**
	 * Handed out by onBind after setService(this), so the bound clients in bindToService and
	 * sendIntentToService can get this instance back.
	 */
	public final CallerIdBinder binder = new CallerIdBinder();
	public CallRecordService recorder = null;
	/**
	 * Weak, so the static field does not keep a destroyed service alive; it is null until the
	 * first onCreate, and onDestroy empties it but does not set it to null.
	 */
	public static WeakReference<CallerIdService> instance = null;


	/**
	 * Returning false means the system is not asked to call onRebind when clients bind again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	/**
	 * Always true, so isServiceRunning reduces to whether the weak reference still holds a
	 * service.
	 */
	public final boolean isRunning()
	{
		return true;
	}

	/**
	 * Only on O and later: the service starts itself with startForegroundService, then calls
	 * startForeground through showForegroundNotification, which that API requires soon after the
	 * start. Any exception is logged, not thrown. Below O, onCreate and onStartCommand already
	 * post the notification.
	 */
	public void promoteToForeground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				Intent intent = new Intent(this, CallerIdService.class);
				ContextCompat.startForegroundService(this, intent);
				showForegroundNotification();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Posts the blocking notification and makes the service foreground under the fixed id 121412;
	 * RecordService uses 121122, so the two notifications do not replace each other.
	 */
	public final void showForegroundNotification() {
		int notifyID = 121412;
		Intent notificationIntent = new Intent(this, NotificationDummyActivity.class);
		PendingIntent pendingIntent;

		// Android S and later reject a PendingIntent without a mutability flag, so FLAG_IMMUTABLE
		// is added only there.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent =
					PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent =
					PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// The channel is set up before the notification is built because on O and later a
		// notification whose channel does not exist is not shown.
		NotificationChannelSetup notificationChannelSetup = NotificationChannelSetup.create(this);
		notificationChannelSetup.setupBlockingChannel();
		NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "channel_02")
				.setContentTitle(getText(R.string.in_app_name))
				.setContentText(getText(R.string.call_blocking_service_description))
				.setSmallIcon(R.drawable.ic_shield_24dp)
				.setContentIntent(pendingIntent);
		Notification n;
		n = notification.build();

		startForeground(notifyID, n);
	}

	/**
	 * Records only on devices DeviceFilter accepts for the current SDK, model and maker; otherwise
	 * it logs and returns, leaving the previous recorder untouched.
	 */
	public final void startRecording(Intent intent)
	{
		boolean supported = DeviceFilter.isSupportedDevice(Build.VERSION.SDK_INT, Build.MODEL, Build.MANUFACTURER);
		if(!supported) {
			Logger.debug("Record call rejected!");
			return;
		}

		// Releasing the old recorder first keeps at most one recorder alive when a new intent
		// arrives during a recording.
		if (recorder != null) {
			recorder.releaseResources();
		}
		recorder = new CallRecordService();
		recorder.initialize(this);
		recorder.startRecording(intent);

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
		super.onCreate();
		instance = new WeakReference<>(this);
		// Below O there is no startForegroundService deadline, so the notification is posted as
		// soon as the service is created, including when it was only bound.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			showForegroundNotification();
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Clearing the weak reference makes isServiceRunning return false from here on, so
		// sendIntentToService falls back to RecordingWork.
		if(instance != null) {
			instance.clear();
		}
		if (recorder != null) {
			recorder.releaseResources();
			recorder = null;
		}
	}

	public static void forwardIntent(CallerIdService service, Intent intent) {
		service.startRecording(intent);
	}

	/**
	 * START_STICKY asks the system to restart the service after it is killed; the possibly null
	 * intent is not read here.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			showForegroundNotification();
		}
		return START_STICKY;
	}

	/**
	 * Uses the application context so the binding does not hold the caller's context.
	 * BIND_AUTO_CREATE creates the service if needed, and once connected the service promotes
	 * itself. The immediate unbind afterwards does not end it, because promoteToForeground has
	 * also started it.
	 */
	public static void bindToService(Context context) {
		final Context appContext = context.getApplicationContext();
		// Query the running service to promote it immediately if needed
		appContext.bindService(new Intent(context, CallerIdService.class), new ServiceConnection() {
			@Override public void onServiceConnected(ComponentName name, IBinder service) {
				if (service instanceof CallerIdBinder) {
					CallerIdService holder = ((CallerIdBinder) service).getService();
					if (holder != null) {
						holder.promoteToForeground();
					}
				}
				appContext.unbindService(this);
			}

			@Override public void onServiceDisconnected(ComponentName name) {}
		}, Context.BIND_AUTO_CREATE);
	}


	/**
	 * Below O, ContextCompat.startForegroundService falls back to a plain start and onStartCommand
	 * posts the notification; on O and later the bind path is used so the service starts itself in
	 * the foreground from inside.
	 */
	public static void startServiceCompat(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			Intent intent = new Intent(context, CallerIdService.class);
			ContextCompat.startForegroundService(context, intent);
		} else {
			bindToService(context);
		}
	}

	/**
	 * A null number does nothing. Premium users get the community spam lookup and others get the
	 * alternative search task; each runs on AppExecutors, and runSerial gets the same number in
	 * both cases. Any exception is logged rather than reaching the caller.
	 */
	public static void handleCallEvent(Context context, String number) {
		try {
			if (number != null) {
				PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
				if(preferenceStore.isPremiumSubscribed()) {
					AppExecutors.execute(new CommunitySpamLookupTask(context, number));
				} else {
					AppExecutors.execute(new CalldoradoSearchTask(context, number));
				}
				AppExecutors.runSerial(context, number);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Any Throwable while reading the reference counts as not running.
	 */
	public static boolean isServiceRunning() {
		try {
			if (instance != null) {
				CallerIdService service = instance.get();
				return service != null && service.isRunning();
			}
		} catch (Throwable ignored) {
		}
		return false;
	}

	/**
	 * Flag 0 binds only to an existing service and does not create one. If no instance is live, or
	 * the binder returns no service, the work falls back to RecordingWork with the same intent.
	 */
	public static void sendIntentToService(Context context, Intent intent) {
		if (isServiceRunning()) {
			final Context appContext = context.getApplicationContext();
			appContext.bindService(new Intent(context, CallerIdService.class), new ServiceConnection() {
				@Override public void onServiceConnected(ComponentName name, IBinder service) {
					// If the binder is of another type, neither forwarding nor the RecordingWork
					// fallback happens; the connection is only released.
					if (service instanceof CallerIdBinder) {
						CallerIdService callerIdService = ((CallerIdBinder) service).getService();
						if (callerIdService != null) {
							forwardIntent(callerIdService, intent);
						} else {
							RecordingWork.startWork(context, intent);
						}
					}
					appContext.unbindService(this);
				}

				@Override public void onServiceDisconnected(ComponentName name) {}
			}, 0);
			return;
		}
		RecordingWork.startWork(context, intent);
	}

	/**
	 * Releases the live instance's recorder without stopping the service, and a later
	 * startRecording creates a fresh one. Does nothing when no instance is live.
	 */
	public static void stopRecording() {
		try {
			if (instance != null) {
				CallerIdService service = instance.get();
				if (service != null && service.recorder != null) {
					service.recorder.releaseResources();
					service.recorder = null;
				}
			}
		} catch (Throwable t) {
			Logger.logException(t);
		}
	}
}
