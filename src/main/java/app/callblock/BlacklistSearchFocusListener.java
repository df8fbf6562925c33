/*
 * Lets the blacklist fragment's search-focus handler be attached to a view as its
 * View.OnFocusChangeListener.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlacklistFragment;

/**
 * Forwards focus changes, including the new focus state, to
 * SettingsBlacklistFragment.onSearchFocusChanged.
 */
public final class BlacklistSearchFocusListener implements View.OnFocusChangeListener {
    public final SettingsBlacklistFragment target;

    public BlacklistSearchFocusListener(SettingsBlacklistFragment target) {
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Called both when focus is gained and when it is lost, and hasFocus tells the fragment
        // which.
        this.target.onSearchFocusChanged(view, hasFocus);
    }
}
