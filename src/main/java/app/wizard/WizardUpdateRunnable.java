/*
 * The activity is fixed at construction and kept by a strong reference; run just hands it to the
 * static openOverlayStatic.
 */
package app.wizard;

import com.zenrelix.call.blocker.caller.id.callmaster.wizard.WizardActivity;

/**
 * Calls WizardActivity.openOverlayStatic(activity).
 */
public final class WizardUpdateRunnable implements Runnable {
    public final WizardActivity activity;

    public WizardUpdateRunnable(WizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        WizardActivity.openOverlayStatic(activity);
    }
}
