/*
 * Robolectric tests drive the after-call flow from phone-state broadcasts to clicks on the panel
 * the SDK shows. endCall sends the state broadcasts and expects the app to start
 * CalldoradoAfterCallActivity from that intent. It then builds the activity and waits until its
 * buttons have click listeners before the tests use it. Each test checks the effects of its
 * clicks: started intents, files on disk, Sugar rows, BlockSettings values and BlockingManager
 * decisions. setUp must run first, since it seeds the call log, starts the SDK and clears static
 * call state that would otherwise carry over from an earlier test.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;
import app.audio.PreferenceStore;
import app.audio2.CallStateListener;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoAfterCallActivity;
import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import testsupport.Await;
import testsupport.FakePhone;

/**
 * At a call's end the app hands its after-call panel to the Calldorado SDK
 * (accepted and started as the main screen does), which shows it in its after-call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterCallPanelTest {
    /**
     * The caller of the seeded call and of every call endCall ends; contactSettings looks up this
     * number's row.
     */
    private static final String NUMBER = "+12025550143";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Timestamp of the seeded call-log entry as FakePhone returns it; it keys the CallHistory row
     * and is the base for the second caller's time.
     */
    private long callDate;

    @Before
    public void setUp() {
        // Runs before anything saves or queries SugarRecord rows, which every test does.
        SugarContext.init(app); // androidx.startup runs the app's initializers once per test JVM
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.READ_CONTACTS);
        FakePhone.install();
        // The value FakePhone returns is kept rather than the clock, because CallHistory rows are
        // later matched on exactly this timestamp.
        callDate = FakePhone.addCall(app, NUMBER, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), null);
        // Both conditions are accepted before start; endCall then expects the idle broadcast to
        // open the SDK's after-call activity.
        HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(app, conditions);
        Calldorado.start(app);
        // These statics outlive a single test in the JVM, so a handler or in-progress flag left by
        // an earlier test is cleared before this test's broadcasts.
        CallBroadcastReceiver.callHandler = null;
        CallStateListener.callInProgress = false;
    }

    /** A missed call shows the not-recorded panel; an answered, recorded call the recorded one. */
    @Test
    public void callEndShowsThePanelForRecordedAndNotRecordedCalls() throws Exception {
        // With no recording, endCall sends RINGING then IDLE, a missed call, so only the spam
        // layout exists.
        Activity missed = endCall(null);
        assertNotNull(missed.findViewById(R.id.spam_layout));
        assertNull(missed.findViewById(R.id.play_layout));

        // With a recording the call goes OFFHOOK then IDLE. The block text reads action_block
        // because nothing in this test has blocked NUMBER.
        Activity recorded = endCall(recording());
        assertNotNull(recorded.findViewById(R.id.play_layout));
        assertNull(recorded.findViewById(R.id.spam_layout));
        assertEquals(app.getString(R.string.action_block), ((TextView) recorded.findViewById(R.id.block_unblock_text)).getText().toString());
    }

    /** Play opens the main screen playing the newest recording, share offers the file, delete removes it. */
    @Test
    public void recordingActionsPlayShareAndDelete() throws Exception {
        File file = recording();
        // Links callDate to the file's path, the row the delete action later blanks.
        new CallHistory(callDate, file.getPath()).save();
        Activity panel = endCall(file);
        // The SDK's static afterCallView is read by reflection. Its timestamp field turns positive
        // once the panel has found the call in the log, and the actions are only clicked after
        // that, within 8 s.
        Object view = ReflectionHelpers.getStaticField(Calldorado.class, "afterCallView");
        assertTrue("call found in the log", Await.until(() -> ReflectionHelpers.<Long>getField(view, "timestamp") > 0, 8000));

        panel.findViewById(R.id.play_layout).performClick();
        // Play needs no wait: its intent is already queued when performClick returns.
        Intent play = shadowOf(panel).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("PLAY_RECORDING_FROM_TOP", false));

        panel.findViewById(R.id.share_layout).performClick();
        // Share is polled because its intent appears later. The started intent carries the actual
        // ACTION_SEND_MULTIPLE intent in EXTRA_INTENT, as a chooser does.
        assertTrue(Await.until(() -> shadowOf(panel).peekNextStartedActivity() != null, 5000));
        Intent share = shadowOf(panel).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());

        panel.findViewById(R.id.delete_layout).performClick();
        // The panel finishes at once, while removing the file and blanking the row are only polled
        // afterwards.
        assertTrue(panel.isFinishing());
        assertTrue("recording deleted", Await.until(() -> !file.exists(), 5000));
        // The row stays with an empty file name rather than being removed; get(0) depends on the
        // row saved above still existing.
        assertTrue("history row blanked", Await.until(() -> SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(callDate)).get(0).getFileName().isEmpty(), 5000));
    }

    /** Block and whitelist the last caller; at the free list limit the main screen opens with its dialog. */
    @Test
    public void blockAndWhitelistTheLastCallerWithinTheListLimit() throws Exception {
        Activity panel = endCall(null);
        // The label flips to action_unblock right after the click, while the saved ContactSettings
        // row is polled.
        panel.findViewById(R.id.block_unblock_layout).performClick();
        assertEquals(app.getString(R.string.action_unblock), ((TextView) panel.findViewById(R.id.block_unblock_text)).getText().toString());
        assertTrue(Await.until(() -> contactSettings().isBlocked(), 5000));
        panel.findViewById(R.id.whitelist_layout).performClick();
        assertEquals(app.getString(R.string.action_in_whitelist), ((TextView) panel.findViewById(R.id.whitelist_text)).getText().toString());
        assertTrue(Await.until(() -> contactSettings().isInWhitelist(), 5000));
        // Besides the database row, BlockingManager's in-memory blacklist must now hold NUMBER.
        assertTrue(Await.until(() -> BlockingManager.getInstance().blacklist.contains(NUMBER), 5000));

        // Saves 100 rows, numbers +15550200 through +155502099, all with the fourth constructor
        // flag true, to bring the list to the free limit.
        for (int i = 0; i < 100; i++) {
            new ContactSettings("+1555020" + i, false, false, true, false).save();
        }
        // A second caller, 1000 ms newer than the first, so the next panel is about a number not
        // yet on any list.
        FakePhone.addCall(app, "+12025550177", CallLog.Calls.INCOMING_TYPE, callDate + 1000, null);
        Activity second = endCall(null);
        second.findViewById(R.id.block_unblock_layout).performClick();
        // The refused block starts MainActivity from the application context, not from the panel,
        // hence shadowOf(app).
        assertTrue(Await.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent limited = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), limited.getComponent().getClassName());
        assertTrue(limited.getBooleanExtra("SHOW_BLOCK_LIST_LIMITED_DIALOG", false));
    }

    /** The spam, unknown and international toggles change what BlockingManager blocks. */
    @Test
    public void togglesChangeWhatIsBlocked() throws Exception {
        // Global blocking is on throughout, so only the three toggles differ between the
        // shouldBlock checks before and after the clicks.
        BlockSettings.setBlockingEnabled(app, true);
        Activity panel = endCall(null);
        BlockingManager manager = BlockingManager.getInstance();
        assertFalse(manager.shouldBlock("+15550199", app, BlockingManager.SpamCategory.SPAM_CALL));

        panel.findViewById(R.id.spam_layout).performClick();
        panel.findViewById(R.id.unknown_layout).performClick();
        panel.findViewById(R.id.international_layout).performClick();

        // The tick is checked through the resource its drawable was created from: tick_red when
        // on, tick_grey after the second click.
        assertEquals(R.drawable.tick_red, shadowOf(((ImageView) panel.findViewById(R.id.btn_spam_tick)).getDrawable()).getCreatedFromResId());
        assertTrue(BlockSettings.isBlockInternationalEnabled(app));
        // With all toggles on, +15550199 is blocked as SPAMCALL for the spam category. As NOT_SPAM
        // it is still blocked, with UNKNOWNNR, so the unknown toggle covers it. The reason is read
        // right after each shouldBlock call.
        assertTrue(manager.shouldBlock("+15550199", app, BlockingManager.SpamCategory.SPAM_CALL));
        assertEquals(CallHistory.BlockReason.SPAMCALL, manager.getBlockReason());
        assertTrue(manager.shouldBlock("+15550199", app, BlockingManager.SpamCategory.NOT_SPAM));
        assertEquals(CallHistory.BlockReason.UNKNOWNNR, manager.getBlockReason());

        // A second click on the same layout turns spam blocking off again.
        panel.findViewById(R.id.spam_layout).performClick();
        assertEquals(R.drawable.tick_grey, shadowOf(((ImageView) panel.findViewById(R.id.btn_spam_tick)).getDrawable()).getCreatedFromResId());
        assertFalse(BlockSettings.isBlockSpamEnabled(app));
    }

    /** Ends a call (answered when a recording is given, else missed) and opens the SDK's after-call screen. */
    private Activity endCall(File recording) throws Exception {
        if (recording != null) {
            // Recording is switched off in the preferences. The test file is then set as
            // CallStateListener's current recording after OFFHOOK, as the file of the ended call.
            PreferenceStore.getInstance(app).setRecordCalls(false);
            phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, NUMBER);
            CallStateListener.currentRecordingFile = recording;
        } else {
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        }
        // IDLE, with no number, ends the call in both branches. The after-call activity is built
        // from the very intent the app started, so its extras reach it.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CalldoradoAfterCallActivity.class.getName(), next.getComponent().getClassName());
        Activity panel = Robolectric.buildActivity(CalldoradoAfterCallActivity.class, next).setup().get();
        // Clicks before the panel attaches its listeners would do nothing, so every caller gets
        // the panel only after this wait.
        assertTrue("buttons enabled", Await.until(() -> panel.findViewById(R.id.block_unblock_layout).hasOnClickListeners(), 5000));
        return panel;
    }

    private ContactSettings contactSettings() {
        List<ContactSettings> rows = SugarRecord.find(ContactSettings.class, "phone_number = ?", NUMBER);
        // Zero or several matching rows yield a new ContactSettings, so the block test's polls
        // keep retrying instead of failing on get(0).
        return rows.size() == 1 ? rows.get(0) : new ContactSettings();
    }

    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Receivers run on the main looper; idling it delivers each state before the next one is
        // sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private File recording() throws Exception {
        // nanoTime gives every recording a distinct name; the three bytes make it a real,
        // non-empty file whose removal can be polled.
        File file = new File(app.getFilesDir(), "rec_" + System.nanoTime() + ".mp3");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }
}
