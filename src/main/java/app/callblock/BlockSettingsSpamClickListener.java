/*
 * Routes a view click to the static SettingsBlockActivity.onSpamClicked, passing the activity
 * captured at construction and the clicked view.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlockActivity;

public final class BlockSettingsSpamClickListener implements View.OnClickListener {
    /**
     * Set once, so every click targets this same activity.
     */
    public final SettingsBlockActivity activity;

    public BlockSettingsSpamClickListener(SettingsBlockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SettingsBlockActivity.onSpamClicked(this.activity, v);
    }
}
