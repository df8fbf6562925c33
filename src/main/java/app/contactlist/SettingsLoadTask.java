/*
 * Looks up a contact's stored settings by phone number in the background, copies them onto a
 * ContactItem and rebinds that item's card buttons on the main thread. doInBackground writes
 * always-record, blocked and whitelisted into the inherited selected, expanded and checked flags.
 * It then publishes the item to SharedItemHolder and returns it. onPostExecute binds the block and
 * whitelist buttons from the expanded and checked flags.
 */
package app.contactlist;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;
import app.logging.Logger;
import com.orm.SugarRecord;

import java.lang.ref.WeakReference;
import java.util.List;

public class SettingsLoadTask extends AsyncTask<String, Void, ContactItem> {

    public WeakReference<Context> contextRef;
    /**
     * Weak so the task does not pin a list row; returning the item from doInBackground keeps it
     * reachable until onPostExecute.
     */
    public WeakReference<ContactItem> itemRef;

    public SettingsLoadTask(Context context, ContactItem item)
    {
        this.contextRef = new WeakReference<>(context);
        this.itemRef = new WeakReference<>(item);
    }

    @Override
    public ContactItem doInBackground(String... contacts) {
        boolean alwaysRecordCall = false;
        boolean blocked = false;
        boolean whitelisted = false;
        String phoneNumber = contacts[0];

        try {
            ContactSettings contactSettings = null;

            List<ContactSettings> contactSettingsSet = SugarRecord.find(
                    ContactSettings.class, "phone_number = ?", phoneNumber);
            if( contactSettingsSet !=null && contactSettingsSet.size()!=0)
                contactSettings = contactSettingsSet.get(0);

            if (contactSettings != null) {
                alwaysRecordCall = contactSettings.isAlwaysRecordCall();
                blocked = contactSettings.isBlocked();
                whitelisted = contactSettings.isInWhitelist();
            }

            // The item is re-read after the query; if it was collected, null is returned and
            // onPostExecute does nothing.
            ContactItem item = itemRef.get();
           if (item != null) {
               // Flags default to false when no settings row exists, so an item with no stored
               // settings ends up with all three cleared.
               item.setSelected(alwaysRecordCall);
               item.setExpanded(blocked);
               item.setChecked(whitelisted);
               SharedItemHolder.getInstance().setItem(item);
               return item;
           }
        }
        catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    @Override
    public void onPostExecute(ContactItem item) {
        if (item != null)
        {
            Context context = contextRef.get();
            if (context == null)
            {
                context = CallMasterApp.getInstance();
            }
            if (context != null)
            {
                // Only blocked and whitelisted are bound here; the always-record flag stays on the
                // item.
                item.getCard().bindBlockButton(item.isExpanded());
                item.getCard().bindWhitelistButton(item.isChecked());
            }
        }
    }
}
