/*
 * Gives each of the twenty-four request events of the ads API listener an empty body. The class is
 * package-private and abstract, so only the app.ads managers extend it, each through an anonymous
 * subclass. The banner manager overrides only onWaterfallSuccess. The interstitial manager
 * overrides nothing and checks the request's waterfall when it is about to show.
 */
package app.ads;

import com.calldorado.ads.adsapi.AdsAPI;
import com.calldorado.ads.adsapi.models.AdRequest;

import java.util.HashMap;

/**
 * The ads API's request listener with every event ignored; the ad managers override the few they
 * act on.
 */
abstract class AdRequestCallbacks implements AdsAPI.AdRequestListener {

    /**
     * Click, load and display events are accepted and dropped. Each empty body has to stay,
     * because a class implementing the listener interface must define every method.
     */
    @Override public void onClicked(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onLoaded(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onDisplayed(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onViewed(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onImpression(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onClosed(AdRequest adRequest, HashMap<String, String> params) {}
    /**
     * Errors are not handled here. A failed request just leaves its waterfall unsuccessful, which
     * is what isLoaded and show check, so nothing is shown.
     */
    @Override public void onError(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onOverlayClicked(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onAdRequested(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onAdSuccess(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onAdFailed(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onAdTimeout(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onAdCancelled(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onAdError(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onAdReward(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onAdRevenue(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onProviderInitialized(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onWaterfallStarted(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onWaterfallPaused(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onWaterfallResumed(AdRequest adRequest, HashMap<String, String> params) {}
    /**
     * Of the shown subclasses, only the banner manager overrides this method. Subclasses that
     * leave it empty learn of success only by asking the request's waterfall.
     */
    @Override public void onWaterfallSuccess(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onWaterfallFailed(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onWaterfallCancelled(AdRequest adRequest, HashMap<String, String> params) {}
    @Override public void onWaterfallError(AdRequest adRequest, HashMap<String, String> params) {}
}
