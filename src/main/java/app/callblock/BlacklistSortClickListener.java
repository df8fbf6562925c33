/*
 * Adapts the blacklist fragment's sort toggle to View.OnClickListener, so each click on the bound
 * view triggers one toggle.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlacklistFragment;

/**
 * Forwards clicks to SettingsBlacklistFragment.onSortToggle with the fragment captured at
 * construction.
 */
public final class BlacklistSortClickListener implements View.OnClickListener {
    public final SettingsBlacklistFragment target;

    public BlacklistSortClickListener(SettingsBlacklistFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Each click makes exactly one onSortToggle call with the clicked view.
        this.target.onSortToggle(v);
    }
}
