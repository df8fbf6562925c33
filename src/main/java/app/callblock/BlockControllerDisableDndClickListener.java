/*
 * Lets a view call the fragment's disable-DND handler on click through View.OnClickListener; the
 * final fragment reference is its only state.
 */
package app.callblock;

import android.view.View;

/**
 * Forwards clicks to BlockSettingsFragment.disableDoNotDisturbAndRefresh with the captured fragment.
 */
public final class BlockControllerDisableDndClickListener implements View.OnClickListener {
    public final BlockSettingsFragment controller;

    public BlockControllerDisableDndClickListener(BlockSettingsFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        // Passes the clicked view along.
        this.controller.disableDoNotDisturbAndRefresh(v);
    }
}
