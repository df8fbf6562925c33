/*
 * Runnable that, when run, calls MainActivity.triggerPremiumBannerUpdate with the MainActivity
 * instance it received at construction.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

public final class PremiumBannerUpdateTask implements Runnable {
    public final MainActivity activity;

    public PremiumBannerUpdateTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.triggerPremiumBannerUpdate(activity);
    }
}
