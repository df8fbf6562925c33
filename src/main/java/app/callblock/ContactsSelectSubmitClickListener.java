/*
 * Routes a view click to the static SettingsContactsSelectActivity.submit, passing the activity
 * captured at construction and the clicked view.
 */
package app.callblock;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsContactsSelectActivity;

public final class ContactsSelectSubmitClickListener implements View.OnClickListener {
    /**
     * Final, so all clicks target this one activity.
     */
    public final SettingsContactsSelectActivity activity;

    public ContactsSelectSubmitClickListener(SettingsContactsSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SettingsContactsSelectActivity.submit(this.activity, v);
    }
}
