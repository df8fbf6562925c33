/*
 * Lets a view call the fragment's disable-blocking handler on click by implementing
 * View.OnClickListener; the fragment reference is its only state.
 */
package app.callblock;

import android.view.View;

/**
 * Forwards clicks to BlockSettingsFragment.disableBlockingAndOpenBlockSettings with the
 * captured fragment.
 */
public final class BlockControllerDisableBlockingClickListener implements View.OnClickListener {
    public final BlockSettingsFragment controller;

    public BlockControllerDisableBlockingClickListener(BlockSettingsFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is handed on unchanged.
        this.controller.disableBlockingAndOpenBlockSettings(v);
    }
}
