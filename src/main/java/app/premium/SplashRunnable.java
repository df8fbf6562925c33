/*
 * Runnable that keeps a LayoutReadyListener and, when run, passes it to the static
 * LayoutReadyListener.invokeOpenMain method.
 */
package app.premium;

import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumSplashScreenActivity.LayoutReadyListener;

public final class SplashRunnable implements Runnable {
    public final LayoutReadyListener task;

    public SplashRunnable(LayoutReadyListener layoutReadyListener) {
        this.task = layoutReadyListener;
    }

    @Override
    public final void run() {
        LayoutReadyListener.invokeOpenMain(task);
    }
}
