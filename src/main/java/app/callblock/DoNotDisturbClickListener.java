package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsDoNotDisturbActivity;

/**
 * Routes clicks to the activity's toggle handler, passing the activity and the clicked
 * view.
 */
public final class DoNotDisturbClickListener implements View.OnClickListener {
    public final SettingsDoNotDisturbActivity activity;

    public DoNotDisturbClickListener(SettingsDoNotDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onActivatedToggled(view);
    }
}
