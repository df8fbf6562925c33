/*
 * Adapts the number-entry screen's back handler to View.OnClickListener so a view can trigger it
 * with setOnClickListener.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsEnterNumberActivity;

/**
 * Forwards clicks to SettingsEnterNumberActivity.onBackClicked with the activity captured at
 * construction.
 */
public final class EnterNumberBackClickListener implements View.OnClickListener {
    /**
     * Final, so every click reaches the activity given to the constructor.
     */
    public final SettingsEnterNumberActivity activity;

    public EnterNumberBackClickListener(SettingsEnterNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onBackClicked(v);
    }
}
