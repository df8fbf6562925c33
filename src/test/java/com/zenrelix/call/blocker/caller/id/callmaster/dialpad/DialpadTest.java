/*
 * Drives page 0's dialpad through the shared launch and settle helpers. Each test seeds contacts
 * and calls with FakePhone before launch(). It then presses keys, touches views or presses back,
 * and checks the digit field text, the fragment's currentNumber, which lists and panels are
 * visible, and the call intent that was started. The last part of
 * dialpadShowsAndHidesAndKeepsItsState destroys the activity, resets the process-wide state and
 * launches again, to show the open dialpad survives.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.FakePhone;

/** The dialpad of page 0 of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DialpadTest extends DialpadScreen {

    /**
     * keys may hold only digits, '*' and '#'; a digit indexes the array by k - '0' (for example
     * '7' gives index 7, R.id.seven), and any other character falls outside 0..9 and throws.
     */
    private void type(String keys) {
        for (char k : keys.toCharArray()) {
            int id = k == '*' ? R.id.star : k == '#' ? R.id.pound
                    : new int[]{R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
                    R.id.six, R.id.seven, R.id.eight, R.id.nine}[k - '0'];
            // Clicks go to the key views inside dialpadView, the same path a finger takes.
            dialpad.dialpadView.findViewById(id).performClick();
        }
        // Settles once, after the whole string, so the assertions see the final formatting and the
        // suggestion lookup for the full number.
        settle();
    }

    /** Keys go in at the cursor, formatted for the region; long-press 0 gives +; backspace, long-press clears. */
    @Test
    public void keysTypeAtTheCursorFormattedAndDelete() {
        launch();
        type("2025550101");
        assertEquals("(202) 555-0101", digits());
        assertTrue(shown(dialpad.deleteButton));
        // With the cursor at 0, typing "1" gives "1 (202) 555-0101", and the cursor must land just
        // after the inserted digit, at 1, not at the end of the text.
        dialpad.digitsField.setSelection(0);
        type("1");
        assertEquals("1 (202) 555-0101", digits());
        assertEquals(1, dialpad.digitsField.getSelectionStart());

        // The cursor goes to the end so backspace removes the last digit: 12025550101 becomes
        // 1202555010, which currentNumber holds without formatting.
        dialpad.digitsField.setSelection(digits().length());
        click(R.id.deleteButton);
        assertEquals("1202555010", dialpad.currentNumber);
        // A long press on backspace empties the field, and an empty field hides the button.
        dialpad.deleteButton.performLongClick();
        settle();
        assertEquals("", digits());
        assertFalse(shown(dialpad.deleteButton));

        // A long press on 0 enters "+", then "44*#" follows it, and '*' and '#' are kept in
        // currentNumber.
        dialpad.dialpadView.findViewById(R.id.zero).performLongClick();
        type("44*#");
        assertEquals("+44*#", dialpad.currentNumber);
    }

    /** Pasted text is cleaned of what is not dialable and formatted. */
    @Test
    public void pastedTextIsCleanedAndFormatted() {
        launch();
        // setText stands for a paste: the letters, colon, space and dots are dropped, leaving the
        // ten digits, which are then formatted like typed ones.
        dialpad.digitsField.setText("tel: 202.555.0101");
        settle();
        assertEquals("2025550101", dialpad.currentNumber);
        assertEquals("(202) 555-0101", digits());
    }

    /** Contact suggestions while dialing, one per contact; tapping one fills the number and opens the dialpad; call. */
    @Test
    public void suggestionFillsTheNumberAndCalls() {
        // The two Alice contacts share a number containing 5550101, while Bob's does not, so two
        // suggestions are expected, one per matching contact.
        FakePhone.addContact(app, "Alice Smith", "+1 202-555-0101");
        FakePhone.addContact(app, "Alice Smith", "+1 202-555-0101");
        FakePhone.addContact(app, "Bob", "+1 202-555-0199");
        // A single logged call makes the history list visible before typing starts.
        FakePhone.addCall(app, "+12025550123", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), null);
        launch();
        assertTrue(shown(dialpad.callHistoryList));
        type("5550101");
        assertTrue(shown(dialpad.contactList));
        assertFalse(shown(dialpad.callHistoryList));
        assertEquals(2, dialpad.contactList.getAdapter().getCount());
        View row = dialpad.contactList.getChildAt(0);
        assertEquals("Alice Smith", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // The filled number is the contact's stored form, with its spaces and dash, not the typed
        // digits.
        dialpad.contactList.performItemClick(row, 0, 0);
        settle();
        assertEquals("+1 202-555-0101", digits());
        assertTrue(shown(dialpad.dialpadContainer));

        // The call intent carries the number with the separators stripped: "+1 202-555-0101"
        // becomes "+12025550101".
        click(R.id.fab_ok);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+12025550101", call.getData().getSchemeSpecificPart());
    }

    /**
     * Feeds the fragment's own touch handler: down at y=20, move to 120, up at 220, a 200 px drag
     * downward over 40 ms.
     */
    private void swipeDown() {
        long t = SystemClock.uptimeMillis();
        dialpad.onTouch(dialpad.dialpadView, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        dialpad.onTouch(dialpad.dialpadView, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 120, 0));
        dialpad.onTouch(dialpad.dialpadView, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 220, 0));
        settle();
    }

    /** The dialpad opens and closes by its buttons, a swipe down and a scroll, and the state is kept. */
    @Test
    public void dialpadShowsAndHidesAndKeepsItsState() {
        // Twelve incoming calls an hour apart, with the last digit cycling 0..9, give the history
        // list enough rows to scroll.
        for (int i = 0; i < 12; i++) {
            FakePhone.addCall(app, "+1202555010" + (i % 10), CallLog.Calls.INCOMING_TYPE, 1_700_000_000_000L - i * 3_600_000L, null);
        }
        launch();
        assertFalse(shown(dialpad.dialpadContainer));
        click(R.id.show_dialpad_btn);
        assertTrue(shown(dialpad.dialpadContainer));
        assertFalse(shown(dialpad.showDialpadButtonLayout));
        click(R.id.hide_dialpad_layout);
        assertFalse(shown(dialpad.dialpadContainer));
        assertTrue(shown(dialpad.showDialpadButtonLayout));

        click(R.id.show_dialpad_btn);
        swipeDown();
        assertFalse(shown(dialpad.dialpadContainer));

        click(R.id.show_dialpad_btn);
        long t = SystemClock.uptimeMillis();
        // An upward drag on the history from y=250 to 50 scrolls the list, and that scroll must
        // also close the dialpad.
        dialpad.callHistoryList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        dialpad.callHistoryList.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 100, 0));
        dialpad.callHistoryList.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 50, 0));
        settle();
        assertFalse(shown(dialpad.dialpadContainer));

        click(R.id.show_dialpad_btn);
        // Teardown plus resetShared() clears the process-wide statics, so the dialpad being open
        // after relaunch shows its state is kept somewhere else.
        controller.pause().stop().destroy();
        resetShared();
        launch();
        assertTrue(shown(dialpad.dialpadContainer));
        assertFalse(shown(dialpad.showDialpadButtonLayout));
    }

    /** Back with a number and its suggestions shown clears the number and returns to the history. */
    @Test
    public void backClearsTheNumber() {
        // The one contact contains "555", so typing it brings up the suggestion list.
        FakePhone.addContact(app, "Alice Smith", "+1 202-555-0101");
        launch();
        type("555");
        assertTrue(shown(dialpad.contactList));
        activity.onBackPressed();
        settle();
        assertEquals("", digits());
        assertFalse(shown(dialpad.contactList));
        // No calls are logged in this test, so once the number is cleared the history shows its
        // empty view.
        assertTrue(shown(dialpad.callHistoryEmpty));
    }
}
