/*
 * Tests the call-history page of the main screen. It covers rows and day headers, the type filter
 * and search, row expansion and row actions, recording playback, sharing and deleting recordings,
 * multi-select, refresh on a result or broadcast, the promo header and auto-play. Most tests fill
 * the fake call log through fourCalls, launch MainActivity through the DialpadScreen base class
 * and reach the list through its dialpad fragment field. row() turns an adapter position into a
 * visible child, allowing for the header views. Block reasons the app recorded are saved
 * separately as CallHistory rows, keyed by the value addCall returns.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.audio.PreferenceStore;
import app.dialpad.DialpadHolder;
import app.dialpad.DialpadItemRegistry;
import app.premium.PremiumConfig;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.audioplayer.CustomWaveformSeekBar;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testsupport.FakePhone;

/** The call history of page 0 of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CallHistoryTest extends DialpadScreen {
    /**
     * One day in milliseconds, 24 * 3,600,000.
     */
    static final long DAY = 86_400_000L;
    static final String ALICE = "+12025550101", MISSED = "+12025550102", RECORDED = "+12025550103", BLOCKED = "+12025550104";
    /**
     * Rounds the time down to whole days since the epoch, steps back ten days and adds 12 hours,
     * which gives noon UTC of that day. The one-hour offsets below therefore stay within the same
     * UTC day; with now at 19,000.5 days, dayA is 18,990 days plus 43,200,000 ms.
     */
    final long dayA = (System.currentTimeMillis() / DAY - 10) * DAY + 12 * 3_600_000L;
    /**
     * The recording made by fourCalls, kept so later tests can check whether deleting removed it.
     */
    File recording;

    /** Alice and a missed call on day A; a recorded call and one the app blocked (blacklist) the day before. */
    void fourCalls() throws Exception {
        FakePhone.addCall(app, ALICE, CallLog.Calls.INCOMING_TYPE, dayA, "Alice");
        FakePhone.addCall(app, MISSED, CallLog.Calls.MISSED_TYPE, dayA - 3_600_000L, null);
        // record() takes the value addCall returns for this call, and the file it returns is kept.
        recording = record(FakePhone.addCall(app, RECORDED, CallLog.Calls.OUTGOING_TYPE, dayA - DAY, null));
        long blocked = FakePhone.addCall(app, BLOCKED, CallLog.Calls.INCOMING_TYPE, dayA - DAY - 3_600_000L, null);
        // A CallHistory row with the BLACKLIST reason marks this logged call as blocked by the
        // app, which its row shows with a badge and a text.
        new CallHistory(blocked, CallHistory.BlockReason.BLACKLIST.id).save();
    }

    /**
     * Header views come before adapter position 0, and scrolled-off rows have no child, so both
     * offsets are applied.
     */
    View row(int position) {
        return dialpad.callHistoryList.getChildAt(position + dialpad.callHistoryList.getHeaderViewsCount()
                - dialpad.callHistoryList.getFirstVisiblePosition());
    }

    /**
     * Clicks a view inside a row and settles, so the next assertions see the list after any reload
     * or redraw.
     */
    void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        settle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static boolean shown(View row, int id) {
        return shown(row.findViewById(id));
    }

    /**
     * Returns the stored settings for the exact number, or null while none has been saved.
     */
    ContactSettings settings(String number) {
        List<ContactSettings> l = ContactSettings.find(ContactSettings.class, "phone_number = ?", number);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The call log, newest first, under day headers, with type icons, names, badges, block reasons and play buttons. */
    @Test
    public void callLogRowsUnderDayHeaders() throws Exception {
        fourCalls();
        launch();
        // Six rows, in this order: the day A header, Alice, the missed call, the previous day's
        // header, the recorded call and the blocked call.
        assertEquals(6, dialpad.adapter.getCount());
        assertEquals(DateUtils.formatDateTime(app, dayA, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR),
                text(row(0), R.id.date));
        assertEquals("Alice", text(row(1), R.id.name));
        assertTrue(shown(row(1), R.id.call_received));
        assertEquals(MISSED, text(row(2), R.id.name));
        assertTrue(shown(row(2), R.id.missed_call_badge));
        assertNotNull(row(3).findViewById(R.id.date));
        assertTrue(shown(row(4), R.id.call_made));
        assertTrue(shown(row(4), R.id.play_btn));
        // Only the recorded call shows a play button.
        assertFalse(shown(row(1), R.id.play_btn));
        assertTrue(shown(row(5), R.id.call_blocked));
        assertTrue(shown(row(5), R.id.blocked_image_blacklist));
        assertEquals(app.getString(R.string.block_settings_block_mode_blacklist_title), text(row(5), R.id.blocked_image_text));
    }

    /** The type filter, with the calls the app blocked under Blocked only; search, closed by back. */
    @Test
    public void typeFilterAndSearch() throws Exception {
        fourCalls();
        launch();
        // Selection 6 leaves the day header and the blocked call. Selection 1 then keeps Alice
        // alone, although the blocked call was logged as incoming too.
        dialpad.callLogTypeSpinner.setSelection(6);
        settle();
        assertEquals(2, dialpad.adapter.getCount());
        assertEquals(BLOCKED, text(row(1), R.id.name));
        dialpad.callLogTypeSpinner.setSelection(1);
        settle();
        assertEquals(2, dialpad.adapter.getCount());
        assertEquals("Alice", text(row(1), R.id.name));
        dialpad.callLogTypeSpinner.setSelection(0);
        settle();

        click(R.id.btn_search);
        assertTrue(shown(dialpad.searchLayout));
        // "ali" leaves Alice's row under its header, and her name comes back as styled text that
        // marks the match.
        dialpad.searchField.setText("ali");
        settle();
        assertEquals(2, dialpad.adapter.getCount());
        assertTrue(((TextView) row(1).findViewById(R.id.name)).getText() instanceof Spanned);
        // Back closes the search first and restores all six rows.
        activity.onBackPressed();
        settle();
        assertFalse(shown(dialpad.searchLayout));
        assertEquals(6, dialpad.adapter.getCount());
    }

    /** One row expands at a time, with the number's stored settings and the contact's photo. */
    @Test
    public void expandsOneRowAtATimeWithItsSettingsAndPhoto() throws Exception {
        fourCalls();
        FakePhone.addContact(app, "Alice", ALICE);
        // An 8 by 8 PNG written into the data15 column of every phone data row gives Alice's
        // contact a photo.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues photo = new ContentValues();
        photo.put("data15", png.toByteArray());
        app.getContentResolver().update(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, photo, null, null);
        // These saved settings must surface in the expanded options as the in-whitelist, block and
        // recording labels checked below.
        new ContactSettings(ALICE, false, true, false, true).save();
        launch();

        tap(1, R.id.item_holder);
        assertTrue(shown(row(1), R.id.item_options));
        assertEquals(app.getString(R.string.action_in_whitelist), text(row(1), R.id.whitelist_text));
        assertEquals(app.getString(R.string.action_block), text(row(1), R.id.block_unblock_text));
        assertTrue(shown(row(1), R.id.record_layout));
        assertEquals(app.getString(R.string.action_recording), text(row(1), R.id.record_text));
        // The contact photo is shown as a rounded bitmap.
        assertTrue(((ImageView) row(1).findViewById(R.id.avatar_image)).getDrawable() instanceof RoundedBitmapDrawable);

        // Expanding row 2 collapses row 1; no settings were saved for the missed number, so it
        // shows not-recording.
        tap(2, R.id.item_holder);
        assertFalse(shown(row(1), R.id.item_options));
        assertTrue(shown(row(2), R.id.item_options));
        assertTrue(shown(row(2), R.id.record_layout));
        assertEquals(app.getString(R.string.action_not_recording), text(row(2), R.id.record_text));
        // Tapping the expanded row again collapses it.
        tap(2, R.id.item_holder);
        assertFalse(shown(row(2), R.id.item_options));
    }

    /**
     * Call and SMS from a row; block with the report dialog and its undo (the
     * report callback of MainActivity), whitelist, always-record, the list limit.
     */
    @Test
    public void rowActions() throws Exception {
        fourCalls();
        launch();
        // The call button works on a collapsed row and dials that row's number.
        tap(2, R.id.call_btn);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part of the tel URI is the bare number.
        assertEquals(MISSED, call.getData().getSchemeSpecificPart());

        tap(2, R.id.item_holder);
        tap(2, R.id.send_text_layout);
        assertEquals("smsto:" + MISSED, shadowOf(activity).getNextStartedActivity().getDataString());

        // Blocking shows the report dialog, whose undo reverts the block through MainActivity's
        // report callback.
        tap(2, R.id.block_unblock_layout);
        waitUntil("blocked", () -> settings(MISSED) != null && settings(MISSED).isBlocked());
        assertEquals(app.getString(R.string.action_unblock), text(row(2), R.id.block_unblock_text));
        DialogFragment report = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ReportDialogFragment");
        report.getDialog().findViewById(R.id.btn_undo).performClick();
        waitUntil("unblocked", () -> !settings(MISSED).isBlocked());
        assertEquals(app.getString(R.string.action_block), text(row(2), R.id.block_unblock_text));

        // Whitelist and always-record can both be set on the same number.
        tap(2, R.id.whitelist_layout);
        tap(2, R.id.record_layout);
        waitUntil("whitelisted, recorded", () -> settings(MISSED).isInWhitelist() && settings(MISSED).isAlwaysRecordCall());
        assertEquals(app.getString(R.string.action_recording), text(row(2), R.id.record_text));

        // 101 blocked entries, "+13035551000" to "+13035551100"; at this count blocking ALICE is
        // refused with the limit dialog, and no row is stored for her.
        for (int i = 0; i < 101; i++) new ContactSettings("+1303555" + (1000 + i), false, false, true, false).save();
        tap(1, R.id.item_holder);
        tap(1, R.id.block_unblock_layout);
        waitUntil("limit dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("BlockListLimitedDialogFragment") != null);
        assertNull(settings(ALICE));
    }

    /** Play a recording: duration, waveform, play/pause, +-5 s, seek, close; back while playing stays; the end stops the updaters. */
    @Test
    public void playsARecording() throws Exception {
        fourCalls();
        launch();
        // Row 4 is the recorded call, and its play button opens the inline player and starts
        // playback.
        tap(4, R.id.play_btn);
        CallHistoryAdapter adapter = dialpad.adapter;
        View player = row(4);
        assertTrue(shown(player, R.id.item_player));
        // The recording lasts twenty seconds.
        assertEquals("00:20", text(player, R.id.total_time));
        assertTrue(adapter.player.isPlaying());
        assertTrue(shown(player, R.id.waveformSeekBar));
        // The waveform is drawn from 50 samples.
        assertEquals(50, adapter.waveformSamples.length);
        // Back while playing neither leaves the screen nor opens anything.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(4, R.id.item_player_play_pause_layout);
        assertFalse(adapter.player.isPlaying());
        assertEquals(app.getString(R.string.btn_play), text(player, R.id.item_player_play_pause_text));
        // The position is read after pausing so the jumps compare exactly: forward gives at +
        // 5000, and rewind brings it back to at.
        int at = adapter.player.getCurrentPosition();
        tap(4, R.id.item_player_forward_layout);
        assertEquals(at + 5000, adapter.player.getCurrentPosition());
        tap(4, R.id.item_player_rewind_layout);
        assertEquals(at, adapter.player.getCurrentPosition());
        SeekBar seek = player.findViewById(R.id.seekBarPlay);
        // Calls the seek listener directly with fromUser true, as dragging to 19 s would.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 19000, true);
        settle();
        assertEquals(19000, adapter.player.getCurrentPosition());

        // Resumed at 19 s of a 20 s recording, playback reaches its end within the 2 s of looper
        // time.
        tap(4, R.id.item_player_play_pause_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(adapter.player.isPlaying());
        // At the end the time resets to 00:00, and neither the waveform updater nor the time
        // updater is left on its handler.
        assertEquals("00:00", text(player, R.id.current_time));
        assertFalse(adapter.waveformHandler.hasCallbacks(adapter.waveformUpdater));
        assertFalse(adapter.timeHandler.hasCallbacks(adapter.timeUpdater));
        ((CustomWaveformSeekBar) player.findViewById(R.id.waveformSeekBar)).onDraw(null); // a failing frame is skipped
        // Closing releases the player and hides the inline player.
        tap(4, R.id.player_close);
        assertNull(adapter.player);
        assertFalse(shown(player, R.id.item_player));
    }

    /**
     * Confirms the delete dialog open on the main screen and settles the list.
     */
    void confirmDelete() {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteDialogFragment");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        settle();
    }

    /** Share a recording; delete it (the delete callback of MainActivity): the file goes, the call stays. */
    @Test
    public void sharesAndDeletesARecording() throws Exception {
        fourCalls();
        launch();
        tap(4, R.id.item_holder);
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the actual send intent.
        tap(4, R.id.item_option_share_layout);
        waitUntil("chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        // The recording is shared as a content URI from the app's file provider.
        Uri shared = (Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.zenrelix.call.blocker.caller.id.callmaster.attach.fileprovider", shared.getAuthority());

        tap(4, R.id.item_option_delete_layout);
        confirmDelete();
        waitUntil("reloaded", () -> !shown(row(4), R.id.play_btn));
        assertFalse(recording.exists());
        // Deleting the recording leaves the call in the log, so six rows remain.
        assertEquals(6, dialpad.adapter.getCount());
    }

    /**
     * Long press selects, select all takes every call, deleting the selection removes their recordings, back leaves;
     * a row deselected after select all keeps its recording.
     */
    @Test
    public void multiSelectAndDeleteTheSelection() throws Exception {
        fourCalls();
        // A second recording, on a call two days before day A, is kept to check that it survives
        // both deletes.
        File second = record(FakePhone.addCall(app, "+12025550105", CallLog.Calls.INCOMING_TYPE, dayA - 2 * DAY, null));
        launch();
        // A long press enters multi-select mode and selects that row.
        row(4).findViewById(R.id.item_holder).performLongClick();
        settle();
        assertTrue(CmDialpadFragment.multiSelectMode);
        assertTrue(shown(dialpad.deleteLayout));
        assertEquals(app.getString(R.string.items_selected, 1), dialpad.selectedCount.getText().toString());
        assertTrue(shown(row(4), R.id.check_holder));
        tap(1, R.id.item_holder);
        assertEquals(app.getString(R.string.items_selected, 2), dialpad.selectedCount.getText().toString());
        // Tapping row 1 again deselects it, leaving only row 4 for the delete.
        tap(1, R.id.item_holder);

        click(R.id.delete_selected);
        confirmDelete();
        // Only the selected call's recording goes, and multi-select ends after the delete.
        waitUntil("deleted", () -> !recording.exists());
        assertTrue(second.exists());
        assertFalse(CmDialpadFragment.multiSelectMode);

        // Twenty more calls spaced 1 ms apart before dayA - 5 * DAY; i % 10 gives ten numbers,
        // "+13035550100" to "+13035550109", each called twice.
        for (int i = 0; i < 20; i++) FakePhone.addCall(app, "+1303555010" + i % 10, CallLog.Calls.INCOMING_TYPE, dayA - 5 * DAY - i, null);
        // The time given is that of the i = 19 call, the oldest of the twenty.
        File oldest = record(dayA - 5 * DAY - 19);
        dialpad.reloadCallHistory(true);
        settle();
        // Scrolls to the end of the list, so the rows laid out are not the first ones.
        dialpad.callHistoryList.setSelection(dialpad.adapter.getCount());
        settle();
        dialpad.getView().findViewById(R.id.btn_select_all).performClick();
        int laidOut = 0;
        // Each selected item that has a view must carry the same position as that view's holder,
        // so every view points at its own row.
        for (DialpadViewState item : DialpadItemRegistry.getInstance().getItems()) {
            if (item.getLinearContainer() == null) continue;
            laidOut++;
            assertEquals(item.getPosition(), ((CallHistoryAdapter.CallHistoryViewHolder) item.getLinearContainer().getTag()).position);
        }
        // More than ten items must have a laid-out view for the check above to count.
        assertTrue(laidOut > 10);
        settle();
        // 25 selected: the four calls from fourCalls, the second recorded call and the twenty new
        // ones. Headers are not counted.
        assertEquals(app.getString(R.string.items_selected, 25), dialpad.selectedCount.getText().toString());
        activity.onBackPressed();
        settle();
        assertFalse(CmDialpadFragment.multiSelectMode);
        // Leaving multi-select also empties the registry of selected items.
        assertTrue(DialpadItemRegistry.getInstance().getItems().isEmpty());

        click(R.id.btn_select_all);
        int secondRow = 0;
        // Steps to the row whose cursor holds 0 in column 7 and the second recorded call's time in
        // column 1.
        while (((MatrixCursor) dialpad.adapter.getItem(secondRow)).getInt(7) != 0
                || ((MatrixCursor) dialpad.adapter.getItem(secondRow)).getLong(1) != dayA - 2 * DAY) secondRow++;
        tap(secondRow, R.id.item_holder);
        // Deselecting one row after select all leaves 24 selected.
        assertEquals(app.getString(R.string.items_selected, 24), dialpad.selectedCount.getText().toString());
        click(R.id.delete_selected);
        confirmDelete();
        // Deleting the selection removes the oldest recording, while the deselected call keeps its
        // file.
        waitUntil("deleted", () -> !oldest.exists() && !CmDialpadFragment.multiSelectMode);
        assertTrue(second.exists());
    }

    /** More info opens the number's history, and its result refreshes the tab; so does the refresh broadcast. */
    @Test
    public void moreInfoOpensTheNumbersHistoryAndRefreshes() throws Exception {
        fourCalls();
        // Alice is stored with the flags that send a true blocked flag and a false whitelist flag
        // in the more-info intent.
        new ContactSettings(ALICE, false, false, true, false).save();
        launch();
        tap(1, R.id.item_holder);
        tap(1, R.id.more_info_layout);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallHistoryForNumberActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(ALICE, more.getStringExtra("phone_number_key"));
        assertEquals("Alice", more.getStringExtra("name_key"));
        assertTrue(more.getBooleanExtra("is_contact_blocked_key", false));
        assertFalse(more.getBooleanExtra("is_contact_in_whitelist_key", true));

        // A call added after launch shows only once the list is refreshed.
        FakePhone.addCall(app, ALICE, CallLog.Calls.OUTGOING_TYPE, dayA + 60_000L, "Alice");
        shadowOf(activity).receiveResult(more, Activity.RESULT_OK,
                new Intent().putExtra("REFRESH_MAIN_CALL_HISTORY", true));
        settle();
        // Seven rows: the new call joins day A under the existing header.
        assertEquals(7, dialpad.adapter.getCount());

        FakePhone.addCall(app, ALICE, CallLog.Calls.OUTGOING_TYPE, dayA + 120_000L, "Alice");
        // The refresh broadcast reloads the list too, giving eight rows.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refresh_call_history_broadcast"));
        settle();
        assertEquals(8, dialpad.adapter.getCount());
    }

    /**
     * Asserts exactly one header is in use and builds it through the list's wrapping adapter at
     * position 0.
     */
    View header() {
        assertEquals(1, dialpad.callHistoryList.getHeaderViewsCount());
        return dialpad.callHistoryList.getAdapter().getView(0, null, dialpad.callHistoryList);
    }

    /** The promo header: the top header, today's premium reminder (later, try), or the banner branch with no fill. */
    @Test
    public void promoHeader() throws Exception {
        // Clears the cached premium config so the reset timestamp set below decides which header
        // shows.
        PremiumConfig.instance = null;
        // A reset two days and an hour ago shows the premium reminder with its second title.
        PreferenceStore.getInstance(app).setPremiumResetTimestamp(System.currentTimeMillis() - 2 * DAY - 3_600_000L);
        launch();
        View header = dialpad.premiumReminderHeader;
        assertEquals(header, header());
        assertEquals(app.getString(R.string.premium_reminder_title_2), text(header, R.id.title));
        header.findViewById(R.id.btn_try).performClick();
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The promo header is added again before the later button is tested.
        dialpad.addPromoHeader(activity);
        // Later swaps the reminder for the top header.
        header.findViewById(R.id.btn_later).performClick();
        assertEquals(dialpad.topHeader, header());

        // With a reset five days and an hour ago no reminder shows: the top header stays and an ad
        // is pending until addAdHeader puts in the premium ad header.
        PreferenceStore.getInstance(app).setPremiumResetTimestamp(System.currentTimeMillis() - 5 * DAY - 3_600_000L);
        dialpad.addPromoHeader(activity);
        assertEquals(dialpad.topHeader, header());
        assertTrue(dialpad.isPremiumAdPending());
        dialpad.addAdHeader(activity);
        assertEquals(dialpad.premiumAdHeader, header());
        assertFalse(dialpad.isPremiumAdPending());
    }

    /** The newest recording plays by itself when the after-call view asks for it. */
    @Test
    public void autoPlaysTheNewestRecordingWhenAsked() throws Exception {
        fourCalls();
        // This recorded call, a minute after day A's noon, is the newest row.
        record(FakePhone.addCall(app, "+12025550109", CallLog.Calls.INCOMING_TYPE, dayA + 60_000L, null));
        launch(new Intent(app, MainActivity.class)
                .putExtra("PLAY_RECORDING_FROM_TOP", true));
        assertNotNull(dialpad.adapter.player);
        // Position 1 is the first call row, below the day header at 0, and that row's recording is
        // the one playing.
        assertEquals(1, DialpadHolder.getInstance().getDialpad().getPosition());
        assertTrue(dialpad.adapter.player.isPlaying());
        // Once started this way, the activity's play-from-top flag is cleared.
        assertFalse(activity.isPlayRecordingFromTop());
    }
}
