/*
 * Creates the app's notification channels, channel_01 to channel_04, for API 26 and above, naming
 * each one from a string resource. Each factory method builds one channel, and each setup method
 * registers channels with the system NotificationManager. The setup methods do nothing below API
 * 26, and they log any exception and report it through AnalyticsLogger. NotificationHelper posts
 * recording notifications on channel_03 and blocked-call notifications on channel_04, so those ids
 * must stay in step.
 */
package app.audio2;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import timber.log.Timber;

public class NotificationChannelSetup {
    public final Context context;

    public NotificationChannelSetup(Context context) {
        this.context = context;
    }

    public static NotificationChannelSetup create(Context context) {
        return new NotificationChannelSetup(context);
    }

    public final NotificationManager getNotificationManager() {
        // The string is the value of Context.NOTIFICATION_SERVICE.
        return (NotificationManager) context.getSystemService("notification");
    }

    @TargetApi(26)
    public final NotificationChannel createRecordingChannel() {
        String name = context.getString(R.string.notif_call_recording);
        // All four channels use importance 2; each id is fixed, while each name follows the
        // current locale's string.
        return new NotificationChannel("channel_01", name, 2);
    }

    @TargetApi(26)
    public final NotificationChannel createBlockingChannel() {
        String name = context.getString(R.string.call_blocking_service_description);
        NotificationChannel channel = new NotificationChannel("channel_02", name, 2);
        // Only the blocking channel turns off badges and notification lights.
        channel.setShowBadge(false);
        channel.enableLights(false);
        return channel;
    }

    @TargetApi(26)
    public final NotificationChannel createSystemChannel() {
        String name = context.getString(R.string.notif_system);
        return new NotificationChannel("channel_03", name, 2);
    }

    @TargetApi(26)
    public final NotificationChannel createBlockedChannel() {
        String name = context.getString(R.string.call_blocked_notification_description);
        return new NotificationChannel("channel_04", name, 2);
    }

    /**
     * Registers only the recording channel; setupBlockingChannel does the same for the blocking
     * channel.
     */
    public void setupRecordingChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                NotificationChannel channel = createRecordingChannel();
                this.getNotificationManager().createNotificationChannel(channel);
            } catch (Exception e) {
                Timber.e(e, "setupChannel1");
                AnalyticsLogger.recordException(e);
            }
        }
    }

    public void setupBlockingChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                NotificationChannel channel = createBlockingChannel();
                this.getNotificationManager().createNotificationChannel(channel);
            } catch (Exception e) {
                Timber.e(e, "setupChannel2");
                AnalyticsLogger.recordException(e);
            }
        }
    }

    /**
     * All four channels are created inside one try, so an exception on one channel skips the
     * channels after it.
     */
    public void setupAllChannels() {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                NotificationManager manager = this.getNotificationManager();
                manager.createNotificationChannel(this.createRecordingChannel());
                manager.createNotificationChannel(this.createBlockingChannel());
                manager.createNotificationChannel(this.createSystemChannel());
                manager.createNotificationChannel(this.createBlockedChannel());
            } catch (Exception e) {
                Timber.e(e, "setupChannels");
                AnalyticsLogger.recordException(e);
            }
        }
    }
}
