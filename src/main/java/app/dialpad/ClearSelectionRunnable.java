package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.DialpadViewState;

/**
 * Holds a DialpadViewState so CallHistoryAdapter.animateExpand can run later, on whichever thread
 * runs it.
 */
public final class ClearSelectionRunnable implements Runnable {
    public final DialpadViewState dialpad;

    public ClearSelectionRunnable(DialpadViewState dialpadViewState) {
        this.dialpad = dialpadViewState;
    }

    @Override
    public final void run() {
        CallHistoryAdapter.animateExpand(this.dialpad);
    }
}
