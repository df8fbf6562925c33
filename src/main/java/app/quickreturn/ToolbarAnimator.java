package app.quickreturn;

import android.view.View;

/**
 * Quick-return toolbar: it slides up out of sight as the list scrolls down and back as it scrolls
 * up. While locked, scrolling does not move it.
 */
public class ToolbarAnimator {

    public View toolbar;
    public int toolbarHeight;
    public int lastScroll = 0;
    public int offset = 0;
    public boolean locked = false;

    /**
     * Attaches the toolbar that hides on scroll and takes its height. Called on every layout
     * pass, so it only keeps the current offset within the new height.
     */
    public void hide(View view, int height) {
        toolbar = view;
        toolbarHeight = height;
        offset = Math.max(-height, Math.min(0, offset));
        view.setTranslationY(offset);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * scroll is the list's scroll position in pixels.
     */
    public void update(int scroll) {
        int delta = scroll - lastScroll;
        lastScroll = scroll;
        if (locked || toolbar == null) {
            return;
        }
        offset = Math.max(-toolbarHeight, Math.min(0, offset - delta));
        toolbar.setTranslationY(offset);
    }
}
