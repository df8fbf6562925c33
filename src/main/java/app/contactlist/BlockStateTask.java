/*
 * Reads a contact's blocked flag from the ContactSettings table off the main thread. On the main
 * thread it then shows either the call button or the blocked button on the card. The worker stores
 * the flag in the blocked field, which onPostExecute reads. The update is skipped if the card has
 * since been rebound to another position.
 */
package app.contactlist;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;
import app.logging.Logger;
import com.orm.SugarRecord;

import java.lang.ref.WeakReference;
import java.util.List;

public class BlockStateTask extends AsyncTask<String, Void, Void> {

    /**
     * Held weakly so a pending task does not keep the screen's context alive; the application
     * instance is the fallback.
     */
    public WeakReference<Context> contextRef;
    public ContactListAdapter.ViewHolder card;
    /**
     * Position the card showed when the task started.
     */
    public int tag;
    public boolean blocked = false;

    public BlockStateTask(Context context, ContactListAdapter.ViewHolder card, int tag)
    {
        this.contextRef = new WeakReference<>(context);
        this.card = card;
        this.tag = tag;
    }

    @Override
    public Void doInBackground(String... phoneNumbers) {
        String phoneNumber = phoneNumbers[0];

        try {
            ContactSettings contactSettings = null;

            List<ContactSettings> contactSettingsSet = SugarRecord.find(
                    ContactSettings.class, "phone_number = ?", phoneNumber);
            // Only the first matching settings row is used; no row or a lookup error leaves
            // blocked false.
            if( contactSettingsSet !=null && contactSettingsSet.size()!=0)
                contactSettings = contactSettingsSet.get(0);

            if (contactSettings != null)
                blocked = contactSettings.isBlocked();
        }
        catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    @Override
    public void onPostExecute(Void param) {
        // Recycled holder check: a task started for position 5 does nothing once the card shows
        // position 12.
        if (card.position == tag)
        {
            Context context = contextRef.get();
            if (context == null)
            {
                context = CallMasterApp.getInstance();
            }
            if (context != null)
            {
                if (blocked)
                {
                    card.callButton.setVisibility(View.GONE);
                    card.blockedContactButton.setVisibility(View.VISIBLE);
                } else {
                    card.blockedContactButton.setVisibility(View.GONE);
                    card.callButton.setVisibility(View.VISIBLE);
                }
                card.bindBlockedState(context, blocked);
            }
        }
    }
}
