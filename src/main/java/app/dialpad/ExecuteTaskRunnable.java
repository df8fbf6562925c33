package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter.CallHistoryViewHolder;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.DialpadTask;

/**
 * Runs DialpadTask.applySamples later with the task and view holder fixed at construction. Both fields
 * are final.
 */
public final class ExecuteTaskRunnable implements Runnable {
    public final DialpadTask adapter;
    public final CallHistoryViewHolder entry;

    public ExecuteTaskRunnable(DialpadTask dialpadTask, CallHistoryViewHolder viewHolder) {
        this.adapter = dialpadTask;
        this.entry = viewHolder;
    }

    @Override
    public final void run() {
        this.adapter.applySamples(this.entry);
    }
}
