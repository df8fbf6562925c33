/*
 * Lets the whitelist fragment's search-focus handler be attached to a view as its
 * View.OnFocusChangeListener.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.WhitelistFragment;

/**
 * Forwards focus changes, including the new focus state, to WhitelistFragment.onSearchFocusChanged.
 */
public final class WhitelistFocusListener implements View.OnFocusChangeListener {
    public final WhitelistFragment target;

    public WhitelistFocusListener(WhitelistFragment target) {
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Runs on both focus gain and focus loss, and hasFocus tells the fragment which.
        this.target.onSearchFocusChanged(view, hasFocus);
    }
}
