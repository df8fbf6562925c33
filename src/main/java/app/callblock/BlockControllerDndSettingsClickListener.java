/*
 * Lets a view call the fragment's DND-settings handler on click through View.OnClickListener.
 */
package app.callblock;

import android.view.View;

/**
 * Forwards clicks to BlockSettingsFragment.openDndSettings with the captured fragment.
 */
public final class BlockControllerDndSettingsClickListener implements View.OnClickListener {
    /**
     * Final, so every click reaches the fragment given to the constructor.
     */
    public final BlockSettingsFragment controller;

    public BlockControllerDndSettingsClickListener(BlockSettingsFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        this.controller.openDndSettings(v);
    }
}
