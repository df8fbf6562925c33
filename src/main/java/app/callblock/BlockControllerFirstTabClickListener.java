/*
 * Lets a tab view switch the fragment to its first tab by implementing View.OnClickListener.
 */
package app.callblock;

import android.view.View;

/**
 * Forwards clicks to BlockSettingsFragment.showFirstTab with the captured fragment.
 */
public final class BlockControllerFirstTabClickListener implements View.OnClickListener {
    public final BlockSettingsFragment controller;

    public BlockControllerFirstTabClickListener(BlockSettingsFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        // Passes the clicked view along unchanged.
        this.controller.showFirstTab(v);
    }
}
