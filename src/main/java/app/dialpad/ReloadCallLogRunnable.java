/*
 * Runnable that, each time it runs, passes the CallLogLoaderCallbacks given at construction to the
 * static CallLogLoaderCallbacks.reload and holds nothing else.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallLogLoaderCallbacks;

public final class ReloadCallLogRunnable implements Runnable {
    public final CallLogLoaderCallbacks task;

    public ReloadCallLogRunnable(CallLogLoaderCallbacks callLogLoaderCallbacks) {
        this.task = callLogLoaderCallbacks;
    }

    @Override
    public final void run() {
        CallLogLoaderCallbacks.reload(this.task);
    }
}
