package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.DialpadViewState;

/**
 * Hands both states to animateSwap in constructor order, so swapping the constructor arguments
 * swaps the call arguments.
 */
public final class SwapStatesRunnable implements Runnable {
    public final DialpadViewState first;
    public final DialpadViewState second;

    public SwapStatesRunnable(DialpadViewState dialpadViewState, DialpadViewState secondViewState) {
        this.first = dialpadViewState;
        this.second = secondViewState;
    }

    @Override
    public final void run() {
        CallHistoryAdapter.animateSwap(this.first, this.second);
    }
}
