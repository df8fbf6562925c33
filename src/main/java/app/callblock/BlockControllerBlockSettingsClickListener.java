/*
 * Adapts BlockSettingsFragment's block-settings handler to View.OnClickListener so it can be set
 * directly on a view.
 */
package app.callblock;

import android.view.View;

/**
 * Forwards clicks to BlockSettingsFragment.openBlockSettings with the captured fragment.
 */
public final class BlockControllerBlockSettingsClickListener implements View.OnClickListener {
    public final BlockSettingsFragment controller;

    public BlockControllerBlockSettingsClickListener(BlockSettingsFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view passes through unchanged.
        this.controller.openBlockSettings(v);
    }
}
