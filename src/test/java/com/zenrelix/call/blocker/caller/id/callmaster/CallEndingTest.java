/*
 * Tests the two ways the app ends a call itself: the phone-state broadcast path used below API 29,
 * and the volume-key hot key in HotKeyService. A shadow of TelecomManager counts endCall calls
 * instead of ending anything, so each test checks how many calls were ended. The SDK level is
 * changed through reflection for the older path and set back after each test.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import app.calllog.BlockListUpdater;
import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlockActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;
import testsupport.FakePhone;
import testsupport.TestApp;

/** Calls ended by the pre-29 blocking path and by the volume-key hot key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallEndingTest.CountingTelecomManager.class)
public class CallEndingTest {
    /** Counts the calls the app ends through TelecomManager. */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        /**
         * This is a static counter, so it keeps its value across tests and setUp resets it.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = TestApp.start();
        CountingTelecomManager.ended = 0;
    }

    @After
    public void restoreSdk() {
        // SDK_INT is a static field, so a test that lowers it would change every later test unless
        // it is put back here.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /**
     * Calls the receiver directly with the ringing state and the incoming number, as the system's
     * broadcast would.
     */
    private void ring(String number) {
        new CallBroadcastReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /**
     * Below API 29 each ringing call is looked up; a blacklisted number
     * is ended and its call recorded with the reason; another rings on.
     */
    @Test
    public void ringingBlacklistedNumberIsEndedBelowApi29() {
        // Below API 29 the app takes the broadcast path instead of call screening.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        BlockSettings.setBlockingEnabled(app, true);
        new BlockListUpdater(app, "+16465550123", true, "test").run();
        ring("+12025550188");
        // The blacklisted number is stored as +16465550123 but rings in dashed national form, so
        // the lookup has to normalize it.
        ring("646-555-0123");
        // The call-log entry the system would write after the call. Its date is the timestamp the
        // history row is looked up by.
        long date = FakePhone.addCall(app, "6465550123", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), null);
        TestApp.waitUntil("the blocked call's history row", () -> {
            List<CallHistory> rows = SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(date));
            return !rows.isEmpty() && rows.get(0).getBlockReason() == CallHistory.BlockReason.BLACKLIST.id;
        });
        // Only the blacklisted call is ended; 202-555-0188 rings on.
        assertEquals(1, CountingTelecomManager.ended);
        TestApp.waitUntil("the spam lookups", () -> BlockingManager.getInstance().spamResults.containsKey("+16465550123")
                && BlockingManager.getInstance().spamResults.containsKey("+12025550188"));
    }

    /** Two volume-down releases within a second end the call while the hot-key setting is on. */
    @Test
    public void twoVolumeDownsEndTheCall() throws InterruptedException {
        HotKeyService service = Robolectric.buildService(HotKeyService.class).create().get();
        // Both events are key releases (ACTION_UP). "down" is the volume-down key and "up" the
        // volume-up key.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        service.onKeyEvent(down);
        service.onKeyEvent(down);
        assertEquals("setting off", 0, CountingTelecomManager.ended);

        // the user turns the hot key on in the block settings screen while the service runs
        Robolectric.buildActivity(SettingsBlockActivity.class).setup().get().findViewById(R.id.cb_block_hotkey).performClick();
        service.onKeyEvent(down);
        // A volume-up release between two volume-down releases breaks the sequence.
        service.onKeyEvent(up);
        service.onKeyEvent(down);
        // The pause is longer than one second, so the release after it does not pair with the one
        // before.
        Thread.sleep(1100);
        service.onKeyEvent(down);
        assertEquals("broken or slow sequences", 0, CountingTelecomManager.ended);
        // This release comes within a second of the previous one, so the pair ends the call.
        service.onKeyEvent(down);
        assertEquals(1, CountingTelecomManager.ended);
    }
}
