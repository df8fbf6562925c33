package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import app.contactlist.ContactsListFragment;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsCallHistorySelectActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.FakePhone;

/** Issue 10, the list widgets and the call-log loader the other screens share. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest extends DialpadScreen {

    static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** J27 the indexed contacts list: a touch on its index bar jumps to that letter's section. */
    @Test
    public void indexBarJumpsToASection() {
        for (char c = 'A'; c <= 'Z'; c++) FakePhone.addContact(app, c + "name", "+1202555" + (1000 + c));
        launch();
        activity.findViewById(R.id.navigation_contacts).performClick();
        settle();
        ContactsListFragment contacts = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsListFragment) contacts = (ContactsListFragment) f;
        }
        ListView list = contacts.listView;
        assertTrue(list.getLastVisiblePosition() < 20);
        float x = list.getWidth() - 20 * app.getResources().getDisplayMetrics().density;
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, list.getHeight() - 12));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, list.getHeight() - 12));
        settle();
        assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
    }

    /** J28 a finger on the call history unlocks its quick-return toolbar, which then follows the scroll. */
    @Test
    public void touchUnlocksTheQuickReturnToolbar() {
        launch();
        dialpad.callHistoryList.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        assertTrue(dialpad.toolbarAnimator.locked);
        dialpad.callHistoryList.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        assertFalse(dialpad.toolbarAnimator.locked);
        dialpad.setScrollPosition(30);
        assertEquals(-30f, dialpad.toolbarHolder.getTranslationY(), 0);
        dialpad.callHistoryList.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        assertTrue(dialpad.toolbarAnimator.locked);
        dialpad.setScrollPosition(0);
        assertEquals(-30f, dialpad.toolbarHolder.getTranslationY(), 0);
    }

    /** J30 the call-log loader also fills the call-log picker of the block settings. */
    @Test
    public void callLogPickerListsTheCallLog() {
        FakePhone.addCall(app, "+12025550101", CallLog.Calls.INCOMING_TYPE, 1_700_000_000_000L, "Alice");
        FakePhone.addCall(app, "+12025550102", CallLog.Calls.MISSED_TYPE, 1_700_000_000_000L - 86_400_000L, null);
        SettingsCallHistorySelectActivity picker = Robolectric.buildActivity(SettingsCallHistorySelectActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.call_history);
        waitUntil("the call log", () -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
    }
}
