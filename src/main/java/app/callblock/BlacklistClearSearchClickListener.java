/*
 * Adapts the blacklist fragment's clear-search handler to View.OnClickListener so it can be set
 * directly on a view.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlacklistFragment;

/**
 * Forwards clicks to SettingsBlacklistFragment.clearSearchText with the fragment captured at
 * construction.
 */
public final class BlacklistClearSearchClickListener implements View.OnClickListener {
    public final SettingsBlacklistFragment target;

    public BlacklistClearSearchClickListener(SettingsBlacklistFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view goes through unchanged, and the listener keeps no other state.
        this.target.clearSearchText(v);
    }
}
