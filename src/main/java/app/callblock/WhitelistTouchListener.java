package app.callblock;

import android.view.MotionEvent;
import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.WhitelistFragment;

/**
 * Delegates touches to WhitelistFragment.onSearchTouch; its result decides whether the event is
 * consumed.
 */
public final class WhitelistTouchListener implements View.OnTouchListener {
    public final WhitelistFragment target;

    public WhitelistTouchListener(WhitelistFragment target) {
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return this.target.onSearchTouch(view, motionEvent);
    }
}
