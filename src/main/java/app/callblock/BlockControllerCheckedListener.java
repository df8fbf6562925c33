package app.callblock;

import android.widget.CompoundButton;

/**
 * Forwards checked changes, with the button and its new state, to
 * BlockSettingsFragment.onBlockToggled.
 */
public final class BlockControllerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final BlockSettingsFragment controller;

    public BlockControllerCheckedListener(BlockSettingsFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.controller.onBlockToggled(compoundButton, isChecked);
    }
}
