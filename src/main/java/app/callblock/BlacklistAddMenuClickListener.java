/*
 * Adapts the blacklist fragment's add-menu handler to the View.OnClickListener interface, so a
 * view can be wired to it with setOnClickListener.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlacklistFragment;

/**
 * Forwards clicks to SettingsBlacklistFragment.showAddMenu with the fragment captured at
 * construction.
 */
public final class BlacklistAddMenuClickListener implements View.OnClickListener {
    public final SettingsBlacklistFragment target;

    public BlacklistAddMenuClickListener(SettingsBlacklistFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is passed on unchanged, so the fragment can tell which view fired.
        this.target.showAddMenu(v);
    }
}
