package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter.CallHistoryViewHolder;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter;

/**
 * Holds a view holder so CallHistoryAdapter.animateSlideOut can run later, on whichever thread runs
 * it.
 */
public final class UpdateHolderRunnable implements Runnable {
    public final CallHistoryViewHolder dialpadItem;

    public UpdateHolderRunnable(CallHistoryViewHolder viewHolder) {
        this.dialpadItem = viewHolder;
    }

    @Override
    public final void run() {
        CallHistoryAdapter.animateSlideOut(this.dialpadItem);
    }
}
