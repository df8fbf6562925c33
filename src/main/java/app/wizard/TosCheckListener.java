/*
 * Forwards terms checkbox clicks to WizardPage1Fragment through its static handleCheckClick, which
 * reaches the fragment's private handler.
 */
package app.wizard;

import android.view.View;

/**
 * Handles ToS checkbox click.
 */
public final class TosCheckListener implements View.OnClickListener {
    public final WizardPage1Fragment fragment;

    public TosCheckListener(WizardPage1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        WizardPage1Fragment.handleCheckClick(fragment, v);
    }
}
