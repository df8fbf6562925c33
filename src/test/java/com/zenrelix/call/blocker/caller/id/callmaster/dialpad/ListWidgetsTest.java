/*
 * Checks that touches on the call history lock and unlock the quick-return toolbar. A down event
 * unlocks toolbarAnimator and an up event locks it again. While it is unlocked, setScrollPosition
 * moves toolbarHolder up by the scroll amount. While it is locked, the toolbar keeps its last
 * offset.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quick-return list. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest extends DialpadScreen {

    /**
     * The down time and event time are both the current uptime, and the meta state is 0.
     */
    static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** A finger on the call history unlocks its quick-return toolbar, which then follows the scroll. */
    @Test
    public void touchUnlocksTheQuickReturnToolbar() {
        launch();
        // An up event with no down before it leaves the toolbar locked, the state it has after
        // launch.
        dialpad.callHistoryList.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        assertTrue(dialpad.toolbarAnimator.locked);
        dialpad.callHistoryList.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        assertFalse(dialpad.toolbarAnimator.locked);
        // A scroll of 30 moves the toolbar up by 30 px.
        dialpad.setScrollPosition(30);
        assertEquals(-30f, dialpad.toolbarHolder.getTranslationY(), 0);
        dialpad.callHistoryList.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        assertTrue(dialpad.toolbarAnimator.locked);
        // Once locked again, scrolling back to 0 leaves the -30 offset in place.
        dialpad.setScrollPosition(0);
        assertEquals(-30f, dialpad.toolbarHolder.getTranslationY(), 0);
    }
}
