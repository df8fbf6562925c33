/*
 * Runnable that, when run, calls MainActivity.triggerOpenPremiumSplash with the MainActivity
 * instance captured at construction.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

public final class OpenPremiumSplashTask implements Runnable {
    public final MainActivity activity;

    public OpenPremiumSplashTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.triggerOpenPremiumSplash(activity);
    }
}
