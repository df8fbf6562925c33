package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsPrivateListActivity;

/**
 * Routes a click to the activity's back-button handler, along with the clicked view.
 */
public final class PrivateListClickListener implements View.OnClickListener {
    public final SettingsPrivateListActivity activity;

    public PrivateListClickListener(SettingsPrivateListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.cancelAndFinish(view);
    }
}
