/*
 * Checks the app's notification setup through Robolectric's shadow notification manager, which
 * records every posted notification by id. One test deletes all channels and reruns the
 * application's onCreate to see them recreated. The others call NotificationHelper directly and
 * inspect the posted Notification's channel, text, flags and pending intents.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;
import app.audio.PreferenceStore;
import app.calllog.Prefs;
import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notification channels, the blocked-call and recording notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The cast holds because the test application is CallMasterApp; the fields are created again
     * for each test instance.
     */
    final CallMasterApp app = (CallMasterApp) RuntimeEnvironment.getApplication();
    final NotificationManager manager = app.getSystemService(NotificationManager.class);
    final ShadowNotificationManager notifications = shadowOf(manager);

    /** Past the first launch the app's start sets up its four quiet channels. */
    @Test
    public void appStartSetsUpTheChannels() {
        Prefs.setFirstLaunch(app, false);
        // Existing channels are removed first, so the checks prove that onCreate itself creates
        // them.
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            manager.deleteNotificationChannel(channel.getId());
        }
        app.onCreate();
        String[] names = {app.getString(R.string.notif_call_recording), app.getString(R.string.call_blocking_service_description),
                app.getString(R.string.notif_system), app.getString(R.string.call_blocked_notification_description)};
        for (int i = 0; i < 4; i++) {
            // Ids channel_01 to channel_04 line up, in order, with the names array.
            NotificationChannel channel = manager.getNotificationChannel("channel_0" + (i + 1));
            assertEquals(names[i], channel.getName().toString());
            assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        }
    }

    /** Each blocked call replaces the one blocked-call notification, which opens the app. */
    @Test
    public void blockedCallNotificationOpensTheApp() {
        NotificationHelper.showBlockedNotification(app);
        NotificationHelper.showBlockedNotification(app);
        // Two posts leave one entry, so both reuse the same id.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getNotification(110);
        assertEquals("channel_04", shown.getChannelId());
        assertEquals(app.getString(R.string.call_blocked_notification), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Auto-cancel removes the notification when it is tapped.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The new-recording notification; dismissing it resets the new-recordings count. */
    @Test
    public void dismissingTheRecordingNotificationResetsTheCount() throws Exception {
        PreferenceStore.getInstance().setNewRecordingsCount(2);
        NotificationHelper.showRecordingNotification(app, 3, "CALLMASTER_1-2-2025_10-0-0_p15550100.mp3");
        // The id passed to showRecordingNotification is the notification id.
        Notification shown = notifications.getNotification(3);
        assertEquals("channel_03", shown.getChannelId());
        // Sending the delete intent stands for the user swiping the notification away; idling lets
        // the resulting broadcast run.
        shown.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PreferenceStore.getInstance().getNewRecordingsCount());
        // The dismissal also stores the current time in seconds, which must be within five seconds
        // of now.
        long usedTime = android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("PREF_APP_USED_TIME", 0);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - usedTime) < 5);
        NotificationHelper.cancelRecordingNotification(app);
        assertEquals(0, notifications.size());
    }
}
