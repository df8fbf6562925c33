/*
 * Runnable holding a strong reference to one WizardActivity and passing it to the static
 * finishToMainStatic when run, on whichever thread runs it.
 */
package app.wizard;

import com.zenrelix.call.blocker.caller.id.callmaster.wizard.WizardActivity;

/**
 * Runnable that calls finishToMainStatic on a WizardActivity.
 */
public final class WizardRefreshRunnable implements Runnable {
    public final WizardActivity activity;

    public WizardRefreshRunnable(WizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        WizardActivity.finishToMainStatic(activity);
    }
}
