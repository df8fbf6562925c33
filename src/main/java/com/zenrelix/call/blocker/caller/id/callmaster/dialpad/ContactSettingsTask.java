/*
 * Background task that reads a phone number's stored ContactSettings and shows its flags on a
 * dialpad row. doInBackground queries contact_settings, copies the record, blocked and whitelist
 * flags into the row's DialpadViewState and registers that state with DialpadHolder; onPostExecute
 * then pushes the flags into the row's contact info holder.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import android.content.Context;
import android.os.AsyncTask;

import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;

import java.lang.ref.WeakReference;
import java.util.List;

import app.dialpad.DialpadHolder;
import app.logging.Logger;

public class ContactSettingsTask extends AsyncTask<String, Void, DialpadViewState> {

    public WeakReference<Context> contextRef;
    public WeakReference<DialpadViewState> viewStateRef;

    public ContactSettingsTask(Context context, DialpadViewState viewState) {
        contextRef = new WeakReference<>(context);
        viewStateRef = new WeakReference<>(viewState);
    }

    @Override
    public DialpadViewState doInBackground(String... strings) {
        String mPhoneNumber = strings[0];
        ContactSettings cs;

        try {
            // Exact string match on phone_number; since the column is unique, at most one row
            // comes back and the first is used.
            List<ContactSettings> csl =
                    SugarRecord.find(ContactSettings.class, "phone_number = ?", mPhoneNumber);

            cs = null;
            if (csl != null && csl.size() != 0) {
                cs = csl.get(0);
            }

            // A number with no saved settings gets all flags false.
            boolean alwaysRecord = false;
            boolean blocked = false;
            boolean whitelist = false;

            if (cs != null) {
                alwaysRecord = cs.isAlwaysRecordCall();
                blocked = cs.isBlocked();
                whitelist = cs.isInWhitelist();
            }

            DialpadViewState viewState = viewStateRef.get();
            if (viewState != null) {
                // RowState's selected, expanded and checked flags carry record, blocked and
                // whitelist respectively, and onPostExecute reads them back in that mapping.
                viewState.setSelected(alwaysRecord);
                viewState.setExpanded(blocked);
                viewState.setChecked(whitelist);
                DialpadHolder.getInstance().setDialpad(viewState);
                return viewState;
            }

        } catch (Exception e) {
            // Any failure in the query or update is logged and null is returned, as it is when the
            // view state was already collected.
            Logger.logException(e);
        }

        return null;
    }

    @Override
    public void onPostExecute(DialpadViewState dialpadViewState) {
        if (dialpadViewState != null) {
            Context context = contextRef.get();
            if (context == null) {
                context = CallMasterApp.getInstance();
            }
            if (context != null) {
                // The blocked flag drives both the block state and the blocked avatar; the record
                // state also needs a context, which falls back to the application instance.
                dialpadViewState.getContactInfo().setBlockState(dialpadViewState.isExpanded());
                dialpadViewState.getContactInfo().setAvatarBlockedVisible(dialpadViewState.isExpanded());
                dialpadViewState.getContactInfo().setWhitelistState(dialpadViewState.isChecked());
                dialpadViewState.getContactInfo().setRecordState(context, dialpadViewState.isSelected());
            }
        }

    }
}
