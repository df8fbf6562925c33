/*
 * Click listener for the overlay warning's settings button. It passes the click to the fragment
 * through its static bridge, since the handler is private.
 */
package app.wizard;

import android.view.View;

/**
 * Handles permission overlay settings button click.
 */
public final class OverlaySettingsListener implements View.OnClickListener {
    public final PermissionsWarningFragment fragment;

    public OverlaySettingsListener(PermissionsWarningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PermissionsWarningFragment.handleSettingsClick(fragment, v);
    }
}
