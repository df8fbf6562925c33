/*
 * Exercises the block-settings, do-not-disturb and private-list screens under Robolectric, reading
 * results back through the BlockSettings getters and not from the views alone. Clicks go through
 * small helpers that find a view by id, and time choices go through the TimePickerDialog each
 * button opens. The purchase path spans two screens. The private list returns
 * SEND_START_PURCHASE_MESSAGE as its result, and the do-not-disturb screen turns that result into
 * a local "start_purchase_broadcast" and finishes. Each of the two tests checks one end of that
 * path.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callrecorder.AppExecutors;
import app.calllog.BlockListUpdater;
import com.zenrelix.call.blocker.caller.id.callmaster.HotKeyService;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import testsupport.TestApp;

/** The block settings, do-not-disturb and private-list screens. */
@RunWith(RobolectricTestRunner.class)
public class BlockSettingsScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestApp.start();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Reads a TextView's text as a String so it can be compared with getString results.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Each option toggles its setting and its tick or text colour; back closes the screen. */
    @Test
    public void blockSettingsScreenTogglesOptions() {
        Activity screen = Robolectric.buildActivity(SettingsBlockActivity.class).setup().get();
        // Spam is clicked twice and ends off, while unknown and international end on.
        click(screen, R.id.btn_unknown);
        click(screen, R.id.btn_international);
        click(screen, R.id.btn_spam);
        click(screen, R.id.btn_spam);
        assertTrue(BlockSettings.isBlockUnknownEnabled(app) && BlockSettings.isBlockInternationalEnabled(app));
        assertFalse(BlockSettings.isBlockSpamEnabled(app));
        ImageView tick = screen.findViewById(R.id.btn_unknown_tick);
        // A red tick marks an enabled option and a grey tick a disabled one; the drawable's source
        // resource id tells the two apart.
        assertEquals(R.drawable.tick_red, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tick_grey, shadowOf(((ImageView) screen.findViewById(R.id.btn_spam_tick)).getDrawable()).getCreatedFromResId());

        // Notifying about blocked calls starts enabled, so one click turns it off.
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_notify_blocked_call)).isChecked());
        click(screen, R.id.cb_notify_blocked_call);
        click(screen, R.id.cb_block_hotkey);
        assertFalse(BlockSettings.isNotifyBlockedCallEnabled(app));
        // Enabling the hotkey also sets the static HotKeyService.useHotKey flag, and the option's
        // title turns the settings red.
        assertTrue(BlockSettings.isBlockHotkeyEnabled(app) && HotKeyService.useHotKey);
        assertEquals(screen.getColor(R.color.settings_red), ((TextView) screen.findViewById(R.id.cb_block_hotkey_title)).getCurrentTextColor());
        click(screen, R.id.back);
        assertTrue(screen.isFinishing());
    }

    /**
     * Opens the time picker behind the given button, sets the time and presses OK as a user would;
     * the newest dialog is taken to be the one just opened.
     */
    private static void pickTime(Activity screen, int button, int hour, int minute) {
        click(screen, button);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Activation, the schedule with its 24-hour pickers, duration and next-day texts, the
     * ring exceptions with their rules, and editing the private list up to its purchase request.
     */
    @Test
    public void doNotDisturbScreen() {
        Activity screen = Robolectric.buildActivity(SettingsDoNotDisturbActivity.class).setup().get();
        // The cover over the options stays visible until do-not-disturb is activated.
        assertEquals(View.VISIBLE, visibility(screen, R.id.main_cover));
        click(screen, R.id.cb_activated);
        click(screen, R.id.cb_scheduled);
        assertTrue(BlockSettings.isDoNotDisturbEnabled(app) && BlockSettings.isScheduled(app));
        assertEquals(screen.getString(R.string.enabled), text(screen, R.id.subtitle));
        assertEquals(View.GONE, visibility(screen, R.id.main_cover));
        assertEquals(View.GONE, visibility(screen, R.id.time_range_cover));

        // With a start of 22:30, a range of 8 h 30 min puts the end at 07:00 the next day, which
        // is why the next-day marker shows.
        pickTime(screen, R.id.start_time_button, 22, 30);
        assertEquals("22:30", text(screen, R.id.start_time_value));
        assertEquals(View.VISIBLE, visibility(screen, R.id.end_time_next_day));
        assertEquals(screen.getString(R.string.do_not_disturb_scheduled_info_hours_and_minutes, 8, 30),
                text(screen, R.id.time_range_info));
        // An end of 22:45 is 15 minutes after the start on the same day, so the marker goes and
        // the text switches to the minutes-only form.
        pickTime(screen, R.id.end_time_button, 22, 45);
        assertEquals(22, BlockSettings.getEndHour(app));
        assertEquals(View.GONE, visibility(screen, R.id.end_time_next_day));
        assertEquals(screen.getString(R.string.do_not_disturb_scheduled_info_minutes_only, 15),
                text(screen, R.id.time_range_info));
        // An end of 22:15 falls before the start, so the range wraps to the next day: from 22:30
        // to 22:15 is 23 h 45 min.
        pickTime(screen, R.id.end_time_button, 22, 15);
        assertEquals(View.VISIBLE, visibility(screen, R.id.end_time_next_day));
        assertEquals(screen.getString(R.string.do_not_disturb_scheduled_info_hours_and_minutes, 23, 45),
                text(screen, R.id.time_range_info));

        // Turning the ring exceptions on enables my contacts as the default exception.
        click(screen, R.id.cb_ring);
        assertTrue(BlockSettings.isRingEnabled(app) && BlockSettings.isMyContactsEnabled(app));
        // After these two clicks ring stays enabled, and clearing the whitelist box next leaves no
        // exception at all.
        click(screen, R.id.whitelist);
        click(screen, R.id.my_contacts);
        assertTrue(BlockSettings.isRingEnabled(app));
        click(screen, R.id.cb_ring_whitelist);
        assertFalse("no exception left", BlockSettings.isRingEnabled(app));
        // With no exception left, the master ring box unchecks itself too.
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_ring)).isChecked());
        click(screen, R.id.cb_ring);
        assertTrue("my contacts is the fallback", ((CheckBox) screen.findViewById(R.id.cb_ring_my_contacts)).isChecked());
        // Enabling the private list keeps my contacts enabled alongside it.
        click(screen, R.id.private_list);
        assertTrue(BlockSettings.isPrivateListEnabled(app) && BlockSettings.isMyContactsEnabled(app));

        // A final holder that both the receiver callback and the wait condition can reach.
        AtomicBoolean purchase = new AtomicBoolean();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                purchase.set(true);
            }
        }, new IntentFilter("start_purchase_broadcast"));
        click(screen, R.id.btn_edit_private_list);
        // The edit button starts the private list for a result, so its answer can be fed back
        // through receiveResult.
        ShadowActivity.IntentForResult list = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SettingsPrivateListActivity.class.getName(), list.intent.getComponent().getClassName());
        // An OK result carrying SEND_START_PURCHASE_MESSAGE makes this screen send the purchase
        // broadcast and finish.
        shadowOf(screen).receiveResult(list.intent, Activity.RESULT_OK,
                new Intent().putExtra("SEND_START_PURCHASE_MESSAGE", true));
        TestApp.waitUntil("the purchase broadcast", purchase::get);
        assertTrue(screen.isFinishing());
    }

    /** The private list reloads on its broadcast, shows the limit dialog, and returns a purchase request. */
    @Test
    public void privateListScreen() {
        SettingsPrivateListActivity screen = Robolectric.buildActivity(SettingsPrivateListActivity.class).setup().get();
        // The private list is shown by a WhitelistFragment that is found by its tag.
        WhitelistFragment list = (WhitelistFragment) screen.getSupportFragmentManager().findFragmentByTag("SettingsWhitelistFragment");
        // A number added through BlockListUpdater on the app executors must reach the open list
        // without the screen being reopened.
        AppExecutors.execute(new BlockListUpdater(app, true, "+12025550120"));
        TestApp.waitUntil("the private list", () -> list.adapter.getCount() == 1);
        // The sort button flips only the private list's order; the whitelist's order keeps its
        // default.
        assertTrue(BlockSettings.isPrivateListAscending(app));
        list.sortButton.performClick();
        assertFalse(BlockSettings.isPrivateListAscending(app));
        assertTrue(BlockSettings.isWhitelistAscending(app));

        // The limit broadcast on its own makes the screen show its limit dialog.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("block_list_limited_private_broadcast"));
        TestApp.waitUntil("the limit dialog", () ->
                screen.getSupportFragmentManager().findFragmentByTag("BlockListLimitedDialogFragment") != null);
        DialogFragment limit = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BlockListLimitedDialogFragment");
        limit.getDialog().findViewById(R.id.btn_try).performClick();
        // Trying premium starts PremiumActivity for a result; an OK answer closes this screen and
        // passes RESULT_OK and the purchase flag to its caller.
        ShadowActivity.IntentForResult premium = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(premium.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("SEND_START_PURCHASE_MESSAGE", false));
    }
}
