/*
 * Drives the three add-number screens under Robolectric and checks what each one stores. Each test
 * opens a screen with the list kind in the "list_type_key" extra and acts on its views. It then
 * looks the number up among the saved ContactSettings rows by its international form. Saving
 * completes after the click returns, so every check on stored data first waits for its condition
 * through TestApp.waitUntil. setUp starts the test application before any screen is built.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import androidx.cursoradapter.widget.CursorAdapter;
import android.widget.TextView;
import app.callblock.BlockedContactRegistry;
import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import testsupport.FakePhone;
import testsupport.TestApp;

/** Adding numbers by hand, from the contacts and from the call log. */
@RunWith(RobolectricTestRunner.class)
public class AddNumberScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestApp.start();
    }

    /**
     * Builds the screen with the list kind as an extra and runs it up to its resumed state; all
     * three screens here read the same key.
     */
    private <T extends Activity> T open(Class<T> screen, BlockSettings.ListType list) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("list_type_key", list)).setup().get();
    }

    /**
     * Returns the stored rows whose phone_number equals the text exactly, so a national or
     * formatted form such as "202-555-0150" matches nothing.
     */
    private static List<ContactSettings> saved(String number) {
        return SugarRecord.find(ContactSettings.class, "phone_number = ?", number);
    }

    /** The field starts with the user's country code; only a valid number can be saved, to the list the screen was opened for. */
    @Test
    public void enterNumberSavesOnlyValidNumbers() {
        SettingsEnterNumberActivity screen = open(SettingsEnterNumberActivity.class, BlockSettings.ListType.WHITELIST);
        assertEquals("+1", screen.numberEditText.getText().toString());
        // Before each digit the number is still incomplete, from "+1" up to "+1202555015", so the
        // save button must stay disabled; only the tenth digit makes it valid.
        for (char digit : "2025550150".toCharArray()) {
            assertFalse(screen.saveButton.isEnabled());
            screen.numberEditText.append(String.valueOf(digit));
        }
        // The field shows the digits formatted as they are typed, while the stored row holds the
        // plain "+12025550150".
        assertEquals("+1 202-555-0150", screen.numberEditText.getText().toString());
        assertTrue(screen.saveButton.isEnabled());
        screen.saveButton.performClick();
        assertTrue(screen.isFinishing());
        TestApp.waitUntil("the saved number", () -> !saved("+12025550150").isEmpty());
        assertTrue(saved("+12025550150").get(0).isInWhitelist());
        assertFalse(saved("+12025550150").get(0).isBlocked());

        // Setting a full number with another country code switches the detected region, so "+44"
        // gives "gb".
        screen = open(SettingsEnterNumberActivity.class, BlockSettings.ListType.BLACKLIST);
        screen.numberEditText.setText("+442079460000");
        assertEquals("gb", screen.regionCodeLower);
        screen.saveButton.performClick();
        // A blacklist save appears in BlockingManager's in-memory blacklist as well as in the
        // stored row.
        TestApp.waitUntil("the blocked number", () -> BlockingManager.getInstance().blacklist.contains("+442079460000"));
        assertFalse(saved("+442079460000").get(0).isInWhitelist());
    }

    /**
     * Returns the index of the first adapter row whose cursor value in the given column equals the
     * value, and fails the test naming that value when no row matches.
     */
    private static int row(CursorAdapter adapter, int column, String value) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            if (value.equals(c.getString(column))) return i;
        }
        throw new AssertionError("no row " + value);
    }

    /** The picked contacts' numbers, in international form, go to the list. */
    @Test
    public void contactsPickAddsTheirNumbers() {
        FakePhone.addContact(app, "Ann", "(202) 555-0131");
        FakePhone.addContact(app, "Bob", "(202) 555-0132");
        SettingsContactsSelectActivity screen = open(SettingsContactsSelectActivity.class, BlockSettings.ListType.BLACKLIST);
        // The lookups below need the loaded list, so the test first waits for more than two
        // adapter rows.
        TestApp.waitUntil("the contacts", () -> screen.adapter.getCount() > 2);
        // Column 2 of the contacts cursor is matched against the display name.
        int ann = row(screen.adapter, 2, "Ann");
        screen.adapter.getView(ann, null, screen.listView).findViewById(R.id.item_holder).performClick();
        // Tapping the row selects that contact, and the title counts one selection.
        assertEquals(screen.getString(R.string.items_selected, 1), ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(screen.isFinishing());
        TestApp.waitUntil("the blocked contact", () -> !saved("+12025550131").isEmpty());
        assertTrue(saved("+12025550131").get(0).isBlocked());
        // Only Ann was picked, so Bob's number must not have been stored.
        assertEquals(1, SugarRecord.count(ContactSettings.class));
    }

    /** Picked call-log entries are added once per number, in international form. */
    @Test
    public void callLogPickAddsEachNumberOnce() {
        // The first two calls are one number in two forms, "202-555-0141" and "+12025550141"; the
        // third call is another number.
        FakePhone.addCall(app, "202-555-0141", CallLog.Calls.MISSED_TYPE, 1_700_000_000_000L, null);
        FakePhone.addCall(app, "+12025550141", CallLog.Calls.INCOMING_TYPE, 1_700_000_100_000L, null);
        FakePhone.addCall(app, "2025550142", CallLog.Calls.INCOMING_TYPE, 1_700_000_200_000L, null);
        ActivityController<SettingsCallHistorySelectActivity> controller = Robolectric.buildActivity(SettingsCallHistorySelectActivity.class,
                new Intent(app, SettingsCallHistorySelectActivity.class).putExtra("list_type_key", BlockSettings.ListType.PRIVATE)).setup();
        TestApp.waitUntil("the call log", () -> controller.get().adapter.getCount() > 3);
        // turned, the screen gets the loaded call log again, still open
        SettingsCallHistorySelectActivity screen = controller.recreate().get();
        // The recreated screen must still hold an open cursor, or the row lookups below would
        // fail.
        assertFalse(screen.adapter.getCursor().isClosed());
        for (String number : new String[]{"202-555-0141", "+12025550141"}) {
            int call = row(screen.adapter, 2, number);
            screen.adapter.getView(call, null, screen.callHistoryList).findViewById(R.id.item_holder).performClick();
        }
        // Tapping two rows of the same number gives two registry entries; they are merged only
        // when the picks are saved.
        assertEquals(2, BlockedContactRegistry.getInstance().getEntries().size());
        screen.findViewById(R.id.btn_done).performClick();
        TestApp.waitUntil("the private-list entry", () -> BlockingManager.getInstance().privateList.contains("+12025550141"));
        // Both picks normalise to "+12025550141", so a single row is stored, and the PRIVATE list
        // marks it always-ring.
        assertEquals(1, SugarRecord.count(ContactSettings.class));
        assertTrue(saved("+12025550141").get(0).isAlwaysRing());
    }
}
