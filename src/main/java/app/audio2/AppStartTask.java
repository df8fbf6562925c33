/*
 * Runnable that passes its held application to CallMasterApp.callInitCore when run, so the call
 * can be posted elsewhere.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;

public final class AppStartTask implements Runnable {
    public final CallMasterApp app;

    public AppStartTask(CallMasterApp app) {
        this.app = app;
    }

    @Override
    public final void run() {
        CallMasterApp.callInitCore(this.app);
    }
}
