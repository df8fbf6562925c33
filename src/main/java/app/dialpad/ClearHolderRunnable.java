package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter.CallHistoryViewHolder;

/**
 * Holds a view holder so CallHistoryAdapter.animateSlideIn can run later, on whichever thread runs
 * it.
 */
public final class ClearHolderRunnable implements Runnable {
    public final CallHistoryViewHolder holder;

    public ClearHolderRunnable(CallHistoryViewHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public final void run() {
        CallHistoryAdapter.animateSlideIn(this.holder);
    }
}
