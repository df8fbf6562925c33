/*
 * Adapts the blacklist fragment's show-search handler to View.OnClickListener so a view can open
 * search on click.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlacklistFragment;

/**
 * Forwards clicks to SettingsBlacklistFragment.showSearch with the fragment captured at
 * construction.
 */
public final class BlacklistShowSearchClickListener implements View.OnClickListener {
    public final SettingsBlacklistFragment target;

    public BlacklistShowSearchClickListener(SettingsBlacklistFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is handed on unchanged.
        this.target.showSearch(v);
    }
}
