/*
 * Lets a tab view switch the fragment to its second tab by implementing View.OnClickListener.
 */
package app.callblock;

import android.view.View;

/**
 * Forwards clicks to BlockSettingsFragment.showSecondTab with the captured fragment.
 */
public final class BlockControllerSecondTabClickListener implements View.OnClickListener {
    /**
     * Final, so clicks always reach the constructor's fragment.
     */
    public final BlockSettingsFragment controller;

    public BlockControllerSecondTabClickListener(BlockSettingsFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        this.controller.showSecondTab(v);
    }
}
