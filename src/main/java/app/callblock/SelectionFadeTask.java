package app.callblock;

import android.content.Context;

import com.zenrelix.call.blocker.caller.id.callmaster.block.ContactsSelectAdapter;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SelectableContact;

/**
 * Runnable that passes the adapter, context and item captured at construction to
 * ContactsSelectAdapter.fadeIn, on whichever thread runs it.
 */
public final class SelectionFadeTask implements Runnable {
    public final ContactsSelectAdapter adapter;
    public final Context context;
    public final SelectableContact item;

    public SelectionFadeTask(ContactsSelectAdapter adapter, Context context, SelectableContact item) {
        this.adapter = adapter;
        this.context = context;
        this.item = item;
    }

    @Override
    public final void run() {
        ContactsSelectAdapter.fadeIn(this.adapter, this.context, this.item);
    }
}
