/*
 * Runnable that calls addTopHeader on the CmDialpadFragment it was built with each time it runs.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class DialpadUpdateRunnable implements Runnable {

    public final CmDialpadFragment dialpad;

    public DialpadUpdateRunnable(CmDialpadFragment dialpad)  {
        this.dialpad = dialpad;
    }

    @Override
    public void run() {
        dialpad.addTopHeader();
    }
}
