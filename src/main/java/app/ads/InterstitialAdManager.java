package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.calldorado.ads.adsapi.AdsAPI;
import com.calldorado.ads.adsapi.models.AdRequest;
import com.calldorado.base.listeners.AbstractListener;
import com.calldorado.base.loaders.AdLoader;

import java.util.concurrent.TimeUnit;

import app.logging.Logger;
import app.premium.PremiumConfig;

/**
 * Full-screen ads between screens. The premium config decides whether interstitials run, how many
 * days after the install the first may show (interstitialDelayDays) and how many seconds must
 * pass between two (interstitialDelaySeconds). preload asks the ads API's in-app zone for one;
 * show displays it once it has loaded and otherwise does nothing.
 */
public final class InterstitialAdManager {

    private static final String ZONE = "in_app";

    private static InterstitialAdManager instance;

    private AdRequest adRequest;

    private long lastShownTime = 0;

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * True once interstitialDelayDays have passed since the app was first installed.
     */
    public boolean isInstallAgeReached(Context context) {
        try {
            long installTime = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long delay = TimeUnit.DAYS.toMillis(PremiumConfig.getInstance().getInterstitialDelayDays());
            return System.currentTimeMillis() - installTime >= delay;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Interstitials on, the install old enough and interstitialDelaySeconds passed since the last
     * one was shown.
     */
    public synchronized boolean isInterstitialAllowed(Activity activity) {
        PremiumConfig config = PremiumConfig.getInstance();
        long gap = TimeUnit.SECONDS.toMillis(config.getInterstitialDelaySeconds());
        return config.isInterstitialsEnabled()
                && isInstallAgeReached(activity)
                && System.currentTimeMillis() - lastShownTime >= gap;
    }

    public synchronized void preload(Activity activity) {
        adRequest = AdsAPI.loadAd(activity, ZONE, activity.getClass().getSimpleName(), true,
                new AdRequestCallbacks() {
                });
        Logger.debug("interstitial request: %s", adRequest != null ? adRequest.getInitStatus() : null);
    }

    /**
     * Shows the preloaded interstitial if it has loaded. While it is on screen AdFlags.active is
     * set; it is used once.
     */
    public synchronized void show(Activity activity) {
        if (adRequest == null || !adRequest.getWaterfall().isSuccess()) {
            Logger.debug("no interstitial loaded");
            return;
        }
        AdLoader loader = adRequest.getAdLoader();
        if (loader == null) {
            return;
        }
        loader.setListener(new AbstractListener() {
            @Override
            public void onAdClosed() {
                AdFlags.active = false;
            }
        });
        AdFlags.active = true;
        if (loader.show()) {
            lastShownTime = System.currentTimeMillis();
            adRequest = null;
        } else {
            AdFlags.active = false;
        }
    }

    /**
     * Drops the preloaded interstitial; the next preload asks for a new one.
     */
    public synchronized void clearAds() {
        adRequest = null;
    }
}
