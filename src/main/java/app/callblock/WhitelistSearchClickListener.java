/*
 * Adapts the whitelist fragment's show-search handler to View.OnClickListener for direct use on a
 * view.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.WhitelistFragment;

/**
 * Forwards clicks to WhitelistFragment.showSearch with the fragment captured at construction.
 */
public final class WhitelistSearchClickListener implements View.OnClickListener {
    public final WhitelistFragment target;

    public WhitelistSearchClickListener(WhitelistFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Passes the clicked view along unchanged.
        this.target.showSearch(v);
    }
}
