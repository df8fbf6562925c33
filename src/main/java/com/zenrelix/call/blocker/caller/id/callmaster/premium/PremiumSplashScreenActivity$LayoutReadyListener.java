package com.zenrelix.call.blocker.caller.id.callmaster.premium;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Holds the activity until the delayed call runs.
 */
public class PremiumSplashScreenActivity$LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final PremiumSplashScreenActivity activity;
    private final View view;

    public PremiumSplashScreenActivity$LayoutReadyListener(PremiumSplashScreenActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    private void scheduleOpenMain() {
        this.activity.openMainScreen();
    }

    public void onGlobalLayout() {
        // Removing itself first makes this fire once. The main screen opens 500 ms after the first
        // layout pass.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        (new Handler()).postDelayed(() -> invokeOpenMain(this), 500L);
    }

    public static void invokeOpenMain(PremiumSplashScreenActivity$LayoutReadyListener listener) {
        listener.scheduleOpenMain();
    }
}
