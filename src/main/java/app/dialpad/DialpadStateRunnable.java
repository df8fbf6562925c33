package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

/**
 * Runnable that calls onItemAnimationFinished with the state captured at construction time.
 */
public final class DialpadStateRunnable implements Runnable {

    public final CmDialpadFragment dialpad;
    public final boolean state;

    public DialpadStateRunnable(CmDialpadFragment dialpad, boolean state) {
        this.dialpad = dialpad;
        this.state = state;
    }

    @Override
    public void run() {
        dialpad.onItemAnimationFinished(state);
    }
}
