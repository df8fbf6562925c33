/*
 * Wraps an AfterCallCustomView so that running this Runnable calls its loadContactSettings method;
 * the view is fixed at construction.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.AfterCallCustomView;

public final class AfterCallViewRunner implements Runnable {

    public final AfterCallCustomView view;

    public AfterCallViewRunner(AfterCallCustomView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.loadContactSettings();
    }
}
