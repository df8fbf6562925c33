/*
 * Click listener that keeps a PremiumFragment and forwards each click to
 * PremiumFragment.cancelClick, which reaches the fragment's private cancel handler.
 */
package app.premium;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final PremiumFragment fragment;

    public CancelClickListener(PremiumFragment premiumFragment) {
        this.fragment = premiumFragment;
    }

    @Override
    public final void onClick(View view) {
        PremiumFragment.cancelClick(fragment, view);
    }
}
