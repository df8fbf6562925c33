/*
 * Click listener that keeps a PremiumFragment and forwards each click to
 * PremiumFragment.upgradeClick, where the upgrade path is chosen by the calling activity.
 */
package app.premium;

import android.view.View;

public final class UpgradeClickListener implements View.OnClickListener {
    public final PremiumFragment fragment;

    public UpgradeClickListener(PremiumFragment premiumFragment) {
        this.fragment = premiumFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PremiumFragment.upgradeClick(this.fragment, view);
    }
}
