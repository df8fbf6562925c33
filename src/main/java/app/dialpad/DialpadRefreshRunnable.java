package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

/**
 * Runnable that calls CmDialpadFragment.clearAnimating on the held fragment when it is posted.
 */
public final class DialpadRefreshRunnable implements Runnable {
    public final CmDialpadFragment dialpad;
    public DialpadRefreshRunnable(CmDialpadFragment dialpad) { this.dialpad = dialpad; }

    @Override
    public void run() {
        dialpad.clearAnimating();
    }
}
