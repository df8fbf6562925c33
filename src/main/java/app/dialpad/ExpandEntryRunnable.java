package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.DialpadViewState;

/**
 * Holds a DialpadViewState so CallHistoryAdapter.animateExpandIfNotNull can run later, on whichever thread
 * runs it.
 */
public final class ExpandEntryRunnable implements Runnable {
    public final DialpadViewState dialpad;

    public ExpandEntryRunnable(DialpadViewState dialpadViewState) {
        this.dialpad = dialpadViewState;
    }

    @Override
    public final void run() {
        CallHistoryAdapter.animateExpandIfNotNull(this.dialpad);
    }
}
