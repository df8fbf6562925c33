package app.audio2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

import androidx.core.app.NotificationCompat;
import timber.log.Timber;

public class NotificationHelper {
	/**
	 * Uses id 110, the id showBlockedNotification posts with; the two must stay equal.
	 */
	public static void cancelBlockedNotification(Context context) {
		try {
			NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationMgr.cancel(110);
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * Cancel recording notification
	 *
	 * @param context context in which notification should be cancelled
	 */
	public static void cancelRecordingNotification(Context context) {
		try {
			NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels id 3 only. showRecordingNotification takes its id from the caller, so this
			// clears that notification only when it was posted with 3.
			notificationMgr.cancel(3);
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * notId is also the request code, so each id gets its own PendingIntent. With
	 * FLAG_UPDATE_CURRENT, reusing an id replaces the extras of the earlier one.
	 */
	public static PendingIntent createNotificationIntent(Context context, int notId) {
		PendingIntent pIntent = null;
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra(NOTIFICATION_ID, notId);
		// FLAG_IMMUTABLE exists from API 23 and is required when targeting API 31 and up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
					notId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
					notId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pIntent;
	}


	/**
	 * Shows notification about an blocked call
	 * @param context context in which notification is shown
	 */
	public static void showBlockedNotification(Context context) {
			// Removed first so each blocked call posts a fresh notification under id 110.
			cancelBlockedNotification(context);

		Intent resultIntent = new Intent(context, MainActivity.class);

		PendingIntent resultPendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request code 0 is also used by showRecordingNotification for the same MainActivity
			// intent. With FLAG_UPDATE_CURRENT both share one PendingIntent.
			resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		String name = context.getString(R.string.in_app_name);
		String text = context.getString(R.string.call_blocked_notification);
		Notification n = new NotificationCompat.Builder(context, "channel_04")
				.setSmallIcon(R.drawable.block)
				.setContentTitle(name)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(resultPendingIntent)
				.build();

		NotificationManager notificationMgr = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMgr.notify(110, n);
	}

	/**
	 * Creates and shows recording notification
	 *
	 * @param context      context in which notification will be shown
	 * @param noticationID id of the notification
	 * @param recordName   Name of recording to be shown in notification
	 */
	public static void showRecordingNotification(Context context, int noticationID, String recordName) {
		try {
			// Get NotificationManger
			NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Create Intent
			Intent resultIntent = new Intent(context, MainActivity.class);

			PendingIntent resultPendingIntent = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// Dismissing the notification fires NotificationReceiver, which resets the
			// new-recordings count.
			PendingIntent deleteIntent = createNotificationIntent(context, noticationID);

			// Create notification builder
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_03")
					.setContentTitle(context.getText(R.string.in_app_name))
					.setContentText(recordName)
					.setSmallIcon(R.drawable.record_notification)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.record_notification))
					.setContentIntent(resultPendingIntent)
					.setDeleteIntent(deleteIntent);

			// Create the notification
			Notification n = builder.build();

			// On Android 5.0 hide the small icon shown on the right side
			// of the notification.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) { // Build.VERSION_CODES.LOLLIPOP
				// right_icon is looked up at runtime in the platform package. A result of 0 means
				// this build lacks it, and nothing is hidden.
				int rightIconId = context.getResources().getIdentifier("right_icon",
						"id", android.R.class.getPackage().getName());
				if (rightIconId != 0) {
					// hide it in the content view
					if (n.contentView != null) {
						n.contentView.setViewVisibility(rightIconId,
								View.INVISIBLE);
					}
					// we should invisible it in heads-up contentView,
					// too. Only on Lollipop
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
							&& n.headsUpContentView != null) {
						n.headsUpContentView.setViewVisibility(rightIconId,
								View.INVISIBLE);
					}
					// we should invisible it in big contentView, too. Only on
					// Lollipop
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
							&& n.bigContentView != null) {
						n.bigContentView.setViewVisibility(rightIconId,
								View.INVISIBLE);
					}
				}

			}

			notificationMgr.notify(noticationID, n);
		} catch (Exception e) {
			// Failures are only printed. The caller gets no notification and no exception.
			e.printStackTrace();
		}
	}

	/**
	 * Notification id that is broadcast from intent when notification is dismissed
	 */
	public final static String NOTIFICATION_ID = "com.my.app.notificationId";

}
