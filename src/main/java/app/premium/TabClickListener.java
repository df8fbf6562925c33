/*
 * Click listener that keeps a PremiumFragment and forwards each click to PremiumFragment.tabClick,
 * which starts the MainActivity purchase flow.
 */
package app.premium;

import android.view.View;

public final class TabClickListener implements View.OnClickListener {
    public final PremiumFragment fragment;

    public TabClickListener(PremiumFragment premiumFragment) {
        this.fragment = premiumFragment;
    }

    @Override
    public final void onClick(View view) {
        PremiumFragment.tabClick(fragment, view);
    }
}
