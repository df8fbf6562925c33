/*
 * Runnable that stores a boolean at construction and, when run, calls exitMultiSelect with that
 * same value on the held CmDialpadFragment.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class DialpadFlagRunnable implements Runnable {
    public final CmDialpadFragment dialpad;
    public final boolean flag;

    public DialpadFlagRunnable(CmDialpadFragment dialpad, boolean flag) {
        this.dialpad = dialpad;
        this.flag = flag;
    }

    @Override
    public void run() {
        dialpad.exitMultiSelect(flag);
    }
}
