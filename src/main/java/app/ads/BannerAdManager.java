package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.ads.adsapi.AdsAPI;
import com.calldorado.ads.adsapi.models.AdRequest;
import com.calldorado.ads.adsapi.models.AdRequestInitStatus;
import com.calldorado.base.views.CAdView;

import java.util.HashMap;

import app.logging.Logger;

/**
 * The banner shown in the dialpad's ad header. It is requested from the ads API's banner zone;
 * when one has loaded, the local broadcast "calldorado_banner_ad_loaded_broadcast" tells the main
 * screen to show it. A request that ends without an ad (no config, no network, no fill) leaves
 * isLoaded false and nothing is shown.
 */
public final class BannerAdManager {

    public static final String BANNER_AD_LOADED_BROADCAST = "calldorado_banner_ad_loaded_broadcast";

    private static final String ZONE = "in_app_banner";

    private static BannerAdManager instance;

    private AdRequest adRequest;

    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public synchronized void loadAd(Activity activity) {
        final Context appContext = activity.getApplicationContext();
        adRequest = AdsAPI.loadAd(activity, ZONE, activity.getClass().getSimpleName(), true,
                new AdRequestCallbacks() {
                    @Override
                    public void onWaterfallSuccess(AdRequest request, HashMap<String, String> params) {
                        onBannerLoaded(appContext, request);
                    }
                });
        Logger.debug("banner request: %s", adRequest != null ? adRequest.getInitStatus() : null);
        // A cached or finished request reports no further events, so it is announced here.
        if (adRequest != null && (adRequest.getInitStatus() == AdRequestInitStatus.AD_AVAILABLE
                || adRequest.getInitStatus() == AdRequestInitStatus.CACHED_AD_AVAILABLE)) {
            onBannerLoaded(appContext, adRequest);
        }
    }

    private void onBannerLoaded(Context context, AdRequest request) {
        synchronized (this) {
            if (request != adRequest) {
                return;
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BANNER_AD_LOADED_BROADCAST));
    }

    public synchronized boolean isLoaded() {
        return adRequest != null && adRequest.getWaterfall().isSuccess();
    }

    /**
     * Puts the loaded banner into the holder, replacing what it showed; does nothing without one.
     */
    public synchronized void showInLayout(Context context, FrameLayout holder) {
        if (holder == null || !isLoaded()) {
            return;
        }
        CAdView adView = adRequest.getAdView();
        if (adView == null) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        holder.removeAllViews();
        holder.addView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Drops the current banner; the next loadAd asks for a new one.
     */
    public synchronized void reset() {
        adRequest = null;
    }
}
