package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

/**
 * Runnable that calls CmDialpadFragment.refreshDialpad on the held fragment when it is posted.
 */
public final class DialpadRefreshRunnable implements Runnable {
    public final CmDialpadFragment dialpad;
    public DialpadRefreshRunnable(CmDialpadFragment dialpad) { this.dialpad = dialpad; }

    @Override
    public void run() {
        CmDialpadFragment.refreshDialpad(dialpad);
    }
}
