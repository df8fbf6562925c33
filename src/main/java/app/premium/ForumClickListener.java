/*
 * Click listener that keeps a PremiumFragment and forwards each click to
 * PremiumFragment.forumClick, which opens the forum profile page.
 */
package app.premium;

import android.view.View;

public final class ForumClickListener implements View.OnClickListener {
    public final PremiumFragment fragment;

    public ForumClickListener(PremiumFragment premiumFragment) {
        this.fragment = premiumFragment;
    }

    @Override
    public final void onClick(View view) {
        PremiumFragment.forumClick(fragment, view);
    }
}
