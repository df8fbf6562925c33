package app.dialpad;

import android.content.Context;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.DialpadViewState;

public final class LoadEntryRunnable implements Runnable {
    public final CallHistoryAdapter adapter;
    public final Context context;
    public final DialpadViewState entry;
    public final int position;

    /**
     * Position comes before the state here, and run passes the same order on to showExpandedItem.
     */
    public LoadEntryRunnable(CallHistoryAdapter dialpadAdapter, Context context, int position, DialpadViewState dialpadViewState) {
        this.adapter = dialpadAdapter;
        this.context = context;
        this.position = position;
        this.entry = dialpadViewState;
    }

    /**
     * Adapter, context, position and entry are fixed at construction and sent to showExpandedItem
     * unchanged.
     */
    @Override
    public final void run() {
        this.adapter.showExpandedItem(this.context, this.position, this.entry);
    }
}
