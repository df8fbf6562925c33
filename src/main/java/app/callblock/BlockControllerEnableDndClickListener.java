/*
 * Lets a view call the fragment's enable-DND handler on click through View.OnClickListener; the
 * fragment reference is its only state.
 */
package app.callblock;

import android.view.View;

/**
 * Forwards clicks to BlockSettingsFragment.enableDoNotDisturbAndRefresh with the captured fragment.
 */
public final class BlockControllerEnableDndClickListener implements View.OnClickListener {
    public final BlockSettingsFragment controller;

    public BlockControllerEnableDndClickListener(BlockSettingsFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        // Passes the clicked view along.
        this.controller.enableDoNotDisturbAndRefresh(v);
    }
}
