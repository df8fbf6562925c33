package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.DialpadViewState;

/**
 * Holds one DialpadViewState so CallHistoryAdapter.animateCollapse can run later, on whichever
 * thread runs it.
 */
public final class RefreshViewStateRunnable implements Runnable {
    public final DialpadViewState dialpad;

    public RefreshViewStateRunnable(DialpadViewState dialpadViewState) {
        this.dialpad = dialpadViewState;
    }

    @Override
    public final void run() {
        CallHistoryAdapter.animateCollapse(this.dialpad);
    }
}
