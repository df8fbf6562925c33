/*
 * Click listener for the overlay warning's close button; it goes through the fragment's static
 * bridge because the click handler itself is private.
 */
package app.wizard;

import android.view.View;

/**
 * Handles permission overlay close button click.
 */
public final class OverlayCloseListener implements View.OnClickListener {
    public final PermissionsWarningFragment fragment;

    public OverlayCloseListener(PermissionsWarningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PermissionsWarningFragment.handleCloseClick(fragment, v);
    }
}
