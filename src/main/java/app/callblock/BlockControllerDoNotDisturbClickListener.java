/*
 * Lets a view call the fragment's do-not-disturb settings handler on click through
 * View.OnClickListener.
 */
package app.callblock;

import android.view.View;

/**
 * Forwards clicks to BlockSettingsFragment.openDoNotDisturbSettings with the captured fragment.
 */
public final class BlockControllerDoNotDisturbClickListener implements View.OnClickListener {
    /**
     * Final, so every click reaches the fragment given to the constructor.
     */
    public final BlockSettingsFragment controller;

    public BlockControllerDoNotDisturbClickListener(BlockSettingsFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        this.controller.openDoNotDisturbSettings(v);
    }
}
