/*
 * Exercises CallService's call screening on API 29 and later, and BlockedCallRecorder, which
 * stores a blocked call in the call history. The screen helper sends one incoming call through the
 * service and returns the response the service gave. A local broadcast receiver counts history
 * refreshes, so each test can check how many refreshes were sent. Blocked calls are matched to
 * history rows by the timestamp of their call-log entry.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.CallLog;
import android.telecom.Call;
import android.telecom.CallScreeningService.CallResponse;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calllog.BlockListUpdater;
import app.calllog.BlockedCallRecorder;
import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCallScreeningService;
import testsupport.FakePhone;
import testsupport.TestApp;

/** Call screening (API 29+) and the record of a blocked call. */
@RunWith(RobolectricTestRunner.class)
public class CallScreeningTest {
    private Application app;
    /**
     * Counts "refresh_call_history_broadcast" local broadcasts. It is a new counter for each test
     * instance.
     */
    private final AtomicInteger historyRefreshes = new AtomicInteger();

    @Before
    public void setUp() {
        app = TestApp.start();
        BlockSettings.setBlockingEnabled(app, true);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                historyRefreshes.incrementAndGet();
            }
        }, new IntentFilter("refresh_call_history_broadcast"));
    }

    /**
     * Builds a new service for each call, screens an incoming call with a tel: handle, and reads
     * back the last response the shadow recorded.
     */
    private CallResponse screen(String number) {
        CallService service = Robolectric.buildService(CallService.class).create().get();
        service.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", number, null))
                .setCallDirection(Call.Details.DIRECTION_INCOMING).build());
        ShadowCallScreeningService shadow = Shadow.extract(service);
        return shadow.getLastRespondToCallInput().get().getCallResponse();
    }

    /**
     * Finds history rows by call timestamp, the key that the recorder and the call log share.
     */
    private static List<CallHistory> history(long date) {
        return SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(date));
    }

    /**
     * A blacklisted caller, here in national form, is rejected without a notification but
     * logged, and its call gets its history row with the reason; another caller rings. Each call
     * queues a spam lookup.
     */
    @Test
    public void blacklistedCallerIsRejectedAndRecorded() {
        new BlockListUpdater(app, "+16465550123", true, "SettingsEnterNumberActivity").run();

        // Stored in +1 form, the number arrives here with parentheses and a space.
        CallResponse blocked = screen("(646) 555-0123");
        long date = FakePhone.addCall(app, "6465550123", CallLog.Calls.BLOCKED_TYPE, System.currentTimeMillis(), null);
        // The call is rejected and the system shows no notification, but the call is kept in the
        // call log.
        assertTrue(blocked.getDisallowCall() && blocked.getRejectCall() && blocked.getSkipNotification());
        assertFalse(blocked.getSkipCallLog());
        CallResponse rings = screen("+12025550188");
        assertFalse(rings.getDisallowCall() || rings.getRejectCall() || rings.getSkipNotification());

        BlockingManager bm = BlockingManager.getInstance();
        TestApp.waitUntil("the spam lookups", () -> bm.spamResults.containsKey("+16465550123")
                && bm.spamResults.containsKey("+12025550188"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification 110 is the app's own blocked-call notice, posted even though the system
        // notification was skipped.
        TestApp.waitUntil("the blocked-call notification", () -> shadowOf(notifications).getNotification(110) != null);
        assertEquals(CallHistory.BlockReason.BLACKLIST.id, history(date).get(0).getBlockReason());
        // Exactly one refresh: only the blocked call is recorded.
        TestApp.waitUntil("the history refresh", () -> historyRefreshes.get() == 1);
    }

    /** A row the call already has is updated, and no notification comes when that setting is off. */
    @Test
    public void existingRowIsUpdatedWithoutNotificationWhenOff() {
        // A row for timestamp 1000 already exists, with a file name set.
        new CallHistory(1000L, "recording.mp3").save();
        BlockSettings.setNotifyBlockedCallEnabled(app, false);
        new BlockedCallRecorder(app, "+12025550188", CallHistory.BlockReason.DND).recordBlockedCall(1000L);
        // Runs the work the recorder posted to the main thread.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<CallHistory> rows = SugarRecord.listAll(CallHistory.class);
        // The existing row was updated, not duplicated, and it keeps its file name.
        assertEquals(1, rows.size());
        assertEquals(CallHistory.BlockReason.DND.id, rows.get(0).getBlockReason());
        assertEquals("recording.mp3", rows.get(0).getFileName());
        assertEquals(1, historyRefreshes.get());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(110));
    }
}
