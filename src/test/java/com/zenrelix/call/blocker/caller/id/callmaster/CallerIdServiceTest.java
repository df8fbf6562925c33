/*
 * Tests CallerIdService in two ways: how it starts at boot, and how a premium user's incoming
 * caller is looked up at the community spam service. The boot test hands the service's binder to
 * the shadow application, sends the boot broadcast, and checks the foreground notification and its
 * channel. The lookup test runs a local HTTP server that always answers that the number is spam,
 * points CommunitySpamLookupTask at it, and waits for the result to reach BlockingManager. The SDK
 * level that ring lowers is read when the test instance is built and set back after each test.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import app.audio.PreferenceStore;
import app.callblock.CommunitySpamLookupTask;
import com.sun.net.httpserver.HttpServer;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;
import testsupport.Await;

/** The caller-ID service. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read before any test changes SDK_INT, so restoreSdk can put back the original value.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** At boot the service is started and runs in the foreground with its notification. */
    @Test
    public void bootStartsTheServiceInTheForegroundWithItsNotification() {
        CallerIdService service = Robolectric.buildService(CallerIdService.class).create().get();
        // Makes a bind to CallerIdService return this instance's binder, so its foreground state
        // can be inspected.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallerIdService.class),
                service.onBind(new Intent(app, CallerIdService.class)));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the broadcast and everything it posts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CallerIdService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowService shadow = shadowOf(service);
        // The service's foreground notification uses id 121412 on channel_02, and that channel
        // must exist.
        assertEquals(121412, shadow.getLastForegroundNotificationId());
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals("channel_02", notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("channel_02"));
        // Tapping the notification opens NotificationDummyActivity.
        assertEquals(NotificationDummyActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A premium user's caller is looked up at the community spam service (here a local one). */
    @Test
    public void premiumLookupAsksTheCommunitySpamService() throws Exception {
        // Port 0 binds any free port. The handler answers every path with 200 and {"result":true}.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"result\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String lookupUrl = CommunitySpamLookupTask.lookupUrl;
        // lookupUrl is a static field, so the finally block restores it for later tests.
        CommunitySpamLookupTask.lookupUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/spam";
        try {
            PreferenceStore.getInstance(app).setPremiumSubscriptionKey(true);
            ring("+16465550177");
            // Waits up to 5000 ms for the lookup's true result to be stored under the number.
            assertTrue(Await.until(() -> Boolean.TRUE.equals(BlockingManager.getInstance().spamResults.get("+16465550177")), 5000));
        } finally {
            CommunitySpamLookupTask.lookupUrl = lookupUrl;
            server.stop(0);
        }
    }

    private void ring(String number) {
        // SDK 28 sends the call through the broadcast receiver. restoreSdk sets the level back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        BlockSettings.setBlockingEnabled(app, true);
        // callHandler is static and lasts between calls, so it is cleared before each ring.
        CallBroadcastReceiver.callHandler = null;
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }
}
