/*
 * Turns telephony call-state changes from a broadcast receiver into recording, widget, blocking
 * and after-call actions. RINGING stores the number and, below API 29, hands it to blocking.
 * OFFHOOK either starts recording or shows the widget. IDLE opens the after-call view, refreshes
 * call history and stops recording. Most call state is held in static fields, so every instance
 * shares it; callIdle belongs to one instance. Guard flags turn repeated events and repeated start
 * or stop requests into no-ops.
 */
package app.audio2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.calldorado.Calldorado;
import com.zenrelix.call.blocker.caller.id.callmaster.AfterCallCustomView;
import com.zenrelix.call.blocker.caller.id.callmaster.CallBroadcastReceiver;
import com.zenrelix.call.blocker.caller.id.callmaster.CallerIdService;
import com.zenrelix.call.blocker.caller.id.callmaster.RecordService;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.utils.RecordingWork;

import app.audio.PreferenceStore;
import app.callrecorder.CallUtils;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import timber.log.Timber;

import java.io.File;

public class CallStateListener {
	public Context context;
	/**
	 * Holds the last known number: RINGING or OFFHOOK set it when they carry one, and IDLE clears
	 * it.
	 */
	public static String phoneNumber;
	/**
	 * Decides the calltype extra in startRecording: true gives inc and false gives out.
	 */
	public static boolean isRinging = false;
	public static boolean callInProgress = false;
	/**
	 * Per-instance guard against handling IDLE twice; OFFHOOK and RINGING reset it.
	 */
	public boolean callIdle = false;
	public static File currentRecordingFile;
	public long callStartTime;
	/**
	 * Shared flag that makes a second startRecording, or a stopRecording with no start before it,
	 * return early.
	 */
	public static boolean recordingStarted = false;
	public SharedPreferences prefs;
	public boolean hasPendingCall = false;

	public CallStateListener(Context context) {
		Timber.d("MyPhoneListener constructor");
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	public final String getPhoneNumber() {
		return phoneNumber;
	}

	public final void hideWidget() {
		try {
			RecordWidget recordWidget = RecordWidget.getInstance();
			recordWidget.removeWidget();
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * Any Exception or Error from a branch is caught and logged here. An answered incoming call
	 * runs RINGING, OFFHOOK, IDLE. An outgoing call runs OFFHOOK, IDLE, so isRinging stays false
	 * and the recording is tagged out.
	 */
	public void onCallStateChanged(int state, String incomingNumber, CallBroadcastReceiver callBroadcastReceiver) {
		try {
			Timber.d("MyPhoneListener::onCallStateChanged state: %s  incomingNumber: %s", state, incomingNumber);

			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					Timber.d("CALL_STATE_IDLE, stoping recording");
					if (callIdle) {
						Timber.w("CALL_STATE_IDLE, ALREADY CALLED");
						return;
					} else {
						callIdle = true;
					}
					isRinging = false;
					phoneNumber = null;
					// Only OFFHOOK sets callInProgress, so a call that rang and was never answered
					// takes the else branch and gets an after-call view with no recording path.
					if (callInProgress) {

						Calldorado.openAfterCall(context, new AfterCallCustomView(context, currentRecordingFile != null
								? currentRecordingFile.getAbsolutePath() : null, false));
						// Cleared only after the view has taken the path, so the next call starts
						// without it.
						currentRecordingFile = null;
						broadcastRefresh(context);

						callInProgress = false;
						hideWidget();
						stopRecording();
					} else {
						Timber.d("CALL_STATE_IDLE, NOT IN CALL");
						Calldorado.openAfterCall(context, new AfterCallCustomView(context, null, false));
						broadcastRefresh(context);
					}

					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:

					// Update call idle state
					callIdle = false;
					if (callInProgress) {
						Timber.w("CALL_STATE_OFFHOOK, ALREADY CALLED");
						return;
					} else {
						callInProgress = true;
					}

					// Update phone number if one was passed
					if (incomingNumber != null) {
						phoneNumber = incomingNumber;
					}

					String internationalNumber = null;

					// Convert to international number if a phone number is known
					if (getPhoneNumber() != null) {
						// With no known number, internationalNumber stays null and
						// isRecordingEnabled receives null.
						String dialerNumber = CallUtils.sanitizeNumber(getPhoneNumber());
						internationalNumber = CallUtils.getInternationalNumber(context, dialerNumber);
					}

					// Determine if recording is enabled for this call and record current time
					boolean recordingEnabled = CallUtils.isRecordingEnabled(context, internationalNumber);
					callStartTime = System.currentTimeMillis();

					if (recordingEnabled) {
						startRecording();
					} else {
						showWidget(callBroadcastReceiver);
						Timber.d("Not Recording");
					}
					break;

				case TelephonyManager.CALL_STATE_RINGING:
					Timber.d("CALL_STATE_RINGING, incoming number: %s", incomingNumber);
					callIdle = false;
					isRinging = true;
					if (incomingNumber != null) {
						phoneNumber = incomingNumber;
						// The number goes to blocking from here only below API 29, and only when
						// blocking is enabled.
						if (Build.VERSION.SDK_INT < 29) {
							// Call Blocking
							if (BlockSettings.isBlockingEnabled(context)) {
								CallerIdService.handleCallEvent(context, CallUtils.getInternationalNumber(context, CallUtils.sanitizeNumber(phoneNumber)));
							}
						}
					}
					break;
			}
		} catch (Exception e) {
			Timber.e(e);
		} catch (Error e) {
			Timber.e(e);
		}

	}

	public final void broadcastRefresh(Context context) {
		Timber.d("Broadcasting refresh message");
		Intent i = new Intent("refresh_call_history_broadcast");
		i.putExtra("clear_expanded_item_extra", true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	/**
	 * Must run inside the receiver's onReceive, because goAsync keeps that broadcast pending; the
	 * pending result is handed to the widget. Nothing happens when the widget preference is off.
	 */
	public final void showWidget(CallBroadcastReceiver callBroadcastReceiver) {
		boolean isRecorderWidget = PreferenceStore.getInstance().isRecordingWidget();
		if (isRecorderWidget) {
			Timber.tag("CallRecorder").w("Showing Widget!");
			BroadcastReceiver.PendingResult pendingResult = callBroadcastReceiver.goAsync();
			RecordWidget recordWidget = RecordWidget.getInstance();
			recordWidget.show(this.context, pendingResult);
		}
	}

	public void startRecording() {
		// Do not initiate recording if already started
		if (recordingStarted) {
			Timber.d("Recording Already started, skipping...");
			return;
		}
		// Set before the try, so a failed service start still leaves the flag true until
		// stopRecording runs.
		recordingStarted = true;

		try {
			Intent intent = new Intent(context, RecordService.class);
			if (!isRinging) {
				intent.putExtra("phonenumber", phoneNumber);
				intent.putExtra("calltype", "out");
				Timber.d("call type:out, usind dialed phone from buffer: %s", phoneNumber);
			} else if (isRinging) {
				intent.putExtra("phonenumber", phoneNumber);
				intent.putExtra("calltype", "inc");
				Timber.d("call type:inc, usind incoming phone from buffer: %s", phoneNumber);
			}
			// Below API 26 the service is started in the foreground, from 26 to 30 it is bound,
			// and from 31 the intent goes through CallerIdService.
			if (Build.VERSION.SDK_INT < 26) {
				// Start recording service
				ContextCompat.startForegroundService(context, intent);
			} else if (Build.VERSION.SDK_INT < 31) {
				RecordService.bindToService(context, intent);
			} else {
				CallerIdService.sendIntentToService(context, intent);
			}
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	public void stopRecording() {
		// Do not stop recording if not started yet
		if (!recordingStarted) {
			return;
		}

		// Update model values
		recordingStarted = false;

		// The service is always asked to stop; from API 31, where startRecording went through
		// CallerIdService, the recording work and that service are told as well.
		Intent intent = new Intent(context, RecordService.class);
		context.stopService(intent);
		if (Build.VERSION.SDK_INT >= 31) {
			RecordingWork.onRecordingStopped(context);
			CallerIdService.stopRecording();
		}
	}
}
