/*
 * Lets the blacklist fragment's search-touch handler be attached to a view as its
 * View.OnTouchListener.
 */
package app.callblock;

import android.view.MotionEvent;
import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlacklistFragment;

/**
 * Delegates touches to SettingsBlacklistFragment.onSearchTouch; its result decides whether
 * the event is consumed.
 */
public final class BlacklistSearchTouchListener implements View.OnTouchListener {
    public final SettingsBlacklistFragment target;

    public BlacklistSearchTouchListener(SettingsBlacklistFragment target) {
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // A true result consumes the event, so the view's own touch handling is skipped; false
        // lets the view process it as usual.
        return this.target.onSearchTouch(view, motionEvent);
    }
}
