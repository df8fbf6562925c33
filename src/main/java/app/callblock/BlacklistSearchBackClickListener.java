/*
 * Adapts the blacklist fragment's search-back handler to View.OnClickListener so a view can call
 * it on click.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlacklistFragment;

/**
 * Forwards clicks to SettingsBlacklistFragment.onSearchBackClick with the fragment captured at
 * construction.
 */
public final class BlacklistSearchBackClickListener implements View.OnClickListener {
    /**
     * Final and set only by the constructor, so each click reaches the same fragment.
     */
    public final SettingsBlacklistFragment target;

    public BlacklistSearchBackClickListener(SettingsBlacklistFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        this.target.onSearchBackClick(v);
    }
}
