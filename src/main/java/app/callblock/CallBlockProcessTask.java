/*
 * Packages one CallHistoryAdapter.refreshEntry call as a Runnable so it can be posted to a thread
 * or handler; the adapter, context and entry are fixed at construction.
 */
package app.callblock;

import android.content.Context;

import com.zenrelix.call.blocker.caller.id.callmaster.block.CallEntry;
import com.zenrelix.call.blocker.caller.id.callmaster.block.CallHistoryAdapter;

public final class CallBlockProcessTask implements Runnable {
    public final CallHistoryAdapter processor;
    public final Context context;
    public final CallEntry entry;

    public CallBlockProcessTask(CallHistoryAdapter processor, Context context, CallEntry entry) {
        this.processor = processor;
        this.context = context;
        this.entry = entry;
    }

    @Override
    public final void run() {
        // The captured adapter is passed as the static helper's first argument, so each run
        // repeats the same refresh.
        CallHistoryAdapter.refreshEntry(this.processor, this.context, this.entry);
    }
}
