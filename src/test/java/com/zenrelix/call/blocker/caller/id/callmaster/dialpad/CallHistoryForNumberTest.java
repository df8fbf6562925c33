/*
 * Tests the per-number call history screen, which receives the number, the name and the blocked
 * and whitelist flags as intent extras. open() stores the region as the main screen does, builds
 * the activity and settles it, and calls() fills the fake call log. The tests cover listing and
 * the header actions: call, SMS, add, edit and see contact. They also cover blocking and
 * whitelisting with the report and list-limit dialogs, playback and delete on a row, and the
 * refresh flags the screen returns on back.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callrecorder.RegionStore;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import testsupport.FakePhone;

/** The per-number history screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CallHistoryForNumberTest extends DialpadScreen {
    /**
     * ALICE is the number under test; OTHER is a second number whose call must stay out of ALICE's
     * history.
     */
    static final String ALICE = "+12025550101", OTHER = "+12025550177";
    ActivityController<CallHistoryForNumberActivity> screen;
    CallHistoryForNumberActivity history;

    /**
     * Overrides the base class's loading check with this screen's loader state, and answers false
     * while no screen is open.
     */
    @Override
    protected boolean loading() {
        return history != null && history.getSupportLoaderManager().hasRunningLoaders();
    }

    void open(String number, String name, boolean blocked, boolean whitelisted) {
        RegionStore.getInstance(app).detectAndSaveRegion(app); // as the main screen does at its start
        // The screen builds its header from these four extras: the number, the contact name (null
        // for an unknown number) and the two list flags.
        screen = Robolectric.buildActivity(CallHistoryForNumberActivity.class,
                new Intent(app, CallHistoryForNumberActivity.class).putExtra("phone_number_key", number)
                        .putExtra("name_key", name).putExtra("is_contact_blocked_key", blocked)
                        .putExtra("is_contact_in_whitelist_key", whitelisted)).setup();
        history = screen.get();
        settle();
    }

    /** Two calls with Alice (one logged without the country code) and one with another number; returns Alice's newest. */
    long calls() {
        long now = System.currentTimeMillis() - 10 * 86_400_000L;
        FakePhone.addCall(app, ALICE, CallLog.Calls.INCOMING_TYPE, now, "Alice");
        // Alice's second call, a minute earlier, is logged in national form, and the screen must
        // still count it as hers.
        FakePhone.addCall(app, "2025550101", CallLog.Calls.OUTGOING_TYPE, now - 60_000L, "Alice");
        FakePhone.addCall(app, OTHER, CallLog.Calls.MISSED_TYPE, now - 120_000L, null);
        return now;
    }

    String text(int id) {
        return ((TextView) history.findViewById(id)).getText().toString();
    }

    /**
     * Returns the stored settings for the exact number, or null while none has been saved, so the
     * wait conditions test for existence first.
     */
    ContactSettings settings(String number) {
        List<ContactSettings> l = ContactSettings.find(ContactSettings.class, "phone_number = ?", number);
        return l.isEmpty() ? null : l.get(0);
    }

    /** That number's calls under a header by contact; back returns the refresh flags, set by a call made here. */
    @Test
    public void showsTheNumbersCallsAndReturnsRefreshFlags() {
        calls();
        open(ALICE, "Alice", false, false);
        assertEquals("Alice", text(R.id.name));
        assertTrue(shown(history.findViewById(R.id.existing_contact_btns)));
        assertFalse(shown(history.findViewById(R.id.btn_add_contact_sl)));
        // Three rows for Alice: her two calls, the national-form one included, plus one more row.
        // OTHER's single call gives two rows in the next test, so OTHER's call is not among these.
        assertEquals(3, history.adapter.getCount());

        history.findViewById(R.id.call_layout).performClick();
        Intent call = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Pausing, stopping and then resuming again stands for coming back from the dialer.
        screen.pause().stop().restart().start().resume(); // back from the call
        settle();
        history.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        assertTrue(shadowOf(history).getResultIntent().getBooleanExtra("REFRESH_MAIN_CALL_HISTORY", false));
        // The default is true, so this passes only when the extra is present and false: contacts
        // need no refresh.
        assertFalse(shadowOf(history).getResultIntent().getBooleanExtra("REFRESH_CONTACTS", true));
    }

    /** A number with no contact: blue header with the number; add contact, SMS. */
    @Test
    public void unknownNumberOffersAddContact() {
        calls();
        open(OTHER, null, false, false);
        assertEquals(OTHER, text(R.id.name));
        assertEquals(2, history.adapter.getCount());
        assertTrue(shown(history.findViewById(R.id.btn_add_contact_sl)));
        // With no contact for the number, the add button opens the contacts insert form with the
        // number filled in.
        history.findViewById(R.id.btn_add_contact).performClick();
        Intent insert = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(OTHER, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        history.findViewById(R.id.send_text_layout).performClick();
        assertEquals("smsto:" + OTHER, shadowOf(history).getNextStartedActivity().getDataString());
    }

    /** Edit and see the contact, found by name. */
    @Test
    public void editsAndShowsTheContact() {
        calls();
        // The contact's id is kept to check that the edit intent points at this very contact.
        long id = FakePhone.addContact(app, "Alice", ALICE);
        open(ALICE, "Alice", false, false);
        history.findViewById(R.id.btn_edit_info).performClick();
        // The test waits until an activity has been started; peek leaves the intent queued for the
        // get that follows.
        waitUntil("edit", () -> shadowOf(history).peekNextStartedActivity() != null);
        Intent edit = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(String.valueOf(id), edit.getData().getLastPathSegment());
        history.findViewById(R.id.btn_see_contact).performClick();
        waitUntil("view", () -> shadowOf(history).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(history).getNextStartedActivity().getAction());
    }

    /** Block with the report dialog and its undo, whitelist; a full list reverts the latest toggle only; a purchase closes. */
    @Test
    public void headerBlockWhitelistAndTheListLimit() {
        calls();
        open(ALICE, "Alice", false, false);
        history.findViewById(R.id.block_unblock_layout).performClick();
        waitUntil("blocked", () -> settings(ALICE) != null && settings(ALICE).isBlocked());
        assertEquals(history.getString(R.string.action_unblock), text(R.id.block_unblock_text));
        // Blocking shows the report dialog, whose undo reverts the block.
        DialogFragment report = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("ReportDialogFragment");
        report.getDialog().findViewById(R.id.btn_undo).performClick();
        waitUntil("unblocked", () -> !settings(ALICE).isBlocked());
        assertEquals(history.getString(R.string.action_block), text(R.id.block_unblock_text));

        // Saves 100 entries, "+13035551000" to "+13035551099", with the flags that mark a number
        // blocked in CallHistoryTest.
        for (int i = 0; i < 100; i++) new ContactSettings("+1303555" + (1000 + i), false, false, true, false).save();
        // With these 100 entries saved, blocking ALICE still succeeds; CallHistoryTest saves 101,
        // and there the block is refused.
        history.findViewById(R.id.block_unblock_layout).performClick();
        waitUntil("blocked", () -> settings(ALICE).isBlocked());
        // Whitelisting ALICE now meets the limit, and the dialog appears.
        history.findViewById(R.id.whitelist_layout).performClick();
        waitUntil("limit dialog", () -> history.getSupportFragmentManager().findFragmentByTag("BlockListLimitedDialogFragment") != null);
        // Advances the main looper by 600 ms before the header labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();
        // Only the whitelist toggle is undone; the earlier block stays, both in the header and in
        // storage.
        assertEquals(history.getString(R.string.action_to_whitelist), text(R.id.whitelist_text));
        assertEquals(history.getString(R.string.action_unblock), text(R.id.block_unblock_text));
        assertTrue(settings(ALICE).isBlocked());
        assertFalse(settings(ALICE).isInWhitelist());

        boolean[] purchase = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                purchase[0] = true;
            }
        }, new IntentFilter("start_purchase_broadcast"));
        DialogFragment limit = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("BlockListLimitedDialogFragment");
        limit.getDialog().findViewById(R.id.btn_try).performClick();
        // The try button started an activity; answering it with OK makes the screen send the
        // purchase broadcast and close.
        shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivity(), Activity.RESULT_OK, null);
        settle();
        assertTrue(purchase[0]);
        assertTrue(history.isFinishing());
    }

    /**
     * The ListView keeps children only for visible rows, so the adapter position is shifted by the
     * first visible one to find the child.
     */
    View row(int position) {
        return history.listView.getChildAt(position - history.listView.getFirstVisiblePosition());
    }

    /** Row actions: play (back stays while playing, leaving stops it), delete and its refresh broadcast, block in step with the header. */
    @Test
    public void rowActions() throws Exception {
        // record() receives the time of ALICE's newest call, so the recording belongs to row 1.
        File recording = record(calls());
        open(ALICE, "Alice", false, false);
        row(1).findViewById(R.id.play_btn).performClick();
        settle();
        assertTrue(history.adapter.player.isPlaying());
        // While a recording plays, back does not close the screen.
        history.onBackPressed();
        assertFalse(history.isFinishing());
        screen.pause().stop();
        // Stopping the screen releases the player and clears the adapter's reference to it.
        assertNull(history.adapter.player);
        screen.start().resume();
        settle();

        // Tapping the row expands its options, where delete is offered.
        row(1).findViewById(R.id.item_holder).performClick();
        settle();
        row(1).findViewById(R.id.item_option_delete_layout).performClick();
        settle();
        DialogFragment delete = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("DeleteDialogFragment");
        delete.getDialog().findViewById(R.id.btn_ok).performClick();
        // After the confirmed delete the list reloads, and row 1 keeps its call but loses its play
        // button.
        waitUntil("reloaded", () -> !shown(row(1).findViewById(R.id.play_btn)));
        assertFalse(recording.exists());

        // Row 2 is ALICE's call logged as "2025550101"; blocking it stores the international form
        // and updates the header label too.
        row(2).findViewById(R.id.item_holder).performClick();
        settle();
        row(2).findViewById(R.id.block_unblock_layout).performClick();
        waitUntil("blocked", () -> settings(ALICE) != null && settings(ALICE).isBlocked());
        assertEquals(history.getString(R.string.action_unblock), text(R.id.block_unblock_text));
        assertNotNull(history.getSupportFragmentManager().findFragmentByTag("ReportDialogFragment"));
    }
}
