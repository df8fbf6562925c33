/*
 * Wraps one MAX interstitial ad and routes its events. loadAd stores the context, loader listener,
 * ad profile and bidding loader, creates the ad with this object as its listener, and starts
 * loading. A load result goes to OnAdLoaderFinishedListener along with the bidding loader. A click
 * or a hide goes to InterstitialActivityListenerCallback. loadAd must run before showAd or any SDK
 * callback, because until then the stored fields are unset and reading them throws
 * UninitializedPropertyAccessException.
 */
package com.calldorado.base.providers.applovin;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.calldorado.base.listeners.OnAdLoaderFinishedListener;
import com.calldorado.base.logging.CLog;
import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.models.CalldoradoAdsError;

import kotlin.jvm.internal.Intrinsics;

public final class InterstitialActivity extends Activity implements MaxAdListener {
   public final InterstitialActivityListenerCallback listenerCallback;
   public final String logTag = "7.0_AppLovinInterstitialBiddingLoader";
   public MaxInterstitialAd interstitialAd;
   /**
    * Passed back as the source in every listener and callback event, so callers can tell which
    * loader the event belongs to.
    */
   public AppLovinInterstitialBiddingLoader biddingLoader;
   public OnAdLoaderFinishedListener loaderListener;
   /**
    * Set on each successful load; nothing else in this class reads it.
    */
   public MaxAd loadedAd;
   /**
    * Reset to 0.0 after each successful load.
    */
   public double revenue;
   public Context context;
   public AdProfileModel adProfile;

   public InterstitialActivity(InterstitialActivityListenerCallback interstitialActivityListenerCallback) {
      super();
      Intrinsics.checkNotNullParameter(interstitialActivityListenerCallback, "interstitialActivityListenerCallback");
      this.listenerCallback = interstitialActivityListenerCallback;
   }

   /**
    * context must be an Activity, because the ad constructor below receives it cast to Activity;
    * any other Context throws ClassCastException.
    */
   public final void loadAd(Context context, OnAdLoaderFinishedListener loaderListener, AdProfileModel adProfileModel, AppLovinInterstitialBiddingLoader objAppLovinInterstitialBiddingLoader) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(loaderListener, "loaderListener");
      Intrinsics.checkNotNullParameter(adProfileModel, "adProfileModel");
      Intrinsics.checkNotNullParameter(objAppLovinInterstitialBiddingLoader, "objAppLovinInterstitialBiddingLoader");
      this.adProfile = adProfileModel;
      this.loaderListener = loaderListener;
      this.context = context;
      this.biddingLoader = objAppLovinInterstitialBiddingLoader;
      AdProfileModel profile = this.adProfile;
      if (profile == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mObjAdProfileModel");
         profile = null;
      }

      // Each call creates a new ad for the profile's ad unit and replaces the previous one in
      // interstitialAd.
      this.interstitialAd = new MaxInterstitialAd(profile.getAdUnit(), (Activity)context);
      // The listener is attached before loadAd so that the load callbacks reach this object.
      this.interstitialAd.setListener((MaxAdListener)this);
      MaxInterstitialAd ad = this.interstitialAd;
      if (ad == null) {
         Intrinsics.throwUninitializedPropertyAccessException("interstitialAd");
         ad = null;
      }

      ad.loadAd();
   }

   /**
    * Called before loadAd, the uninitialized-field exception is caught and only logged, so showing
    * does nothing.
    */
   public final void showAd() {
      MaxInterstitialAd ad;
      try {
         ad = this.interstitialAd;
         if (ad == null) {
            Intrinsics.throwUninitializedPropertyAccessException("interstitialAd");
            ad = null;
         }

         ad.showAd();
      } catch (Exception e) {
         CLog.log(this.logTag, String.valueOf(e.getMessage()));
      }
   }

   @Override
   public void onAdClicked(MaxAd maxAd) {
      Intrinsics.checkNotNullParameter(maxAd, "maxAd");
      InterstitialActivityListenerCallback callback = this.listenerCallback;
      AppLovinInterstitialBiddingLoader loader = this.biddingLoader;
      if (loader == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mObjAppLovinInterstitialBiddingLoader");
         loader = null;
      }

      callback.onClicked(loader);
   }

   /**
    * Only click and hide reach listenerCallback. Display and display failures are ignored.
    */
   @Override
   public void onAdDisplayFailed(MaxAd ad, MaxError error) {
   }

   @Override
   public void onAdDisplayed(MaxAd maxAd) {
      Intrinsics.checkNotNullParameter(maxAd, "maxAd");
   }

   @Override
   public void onAdHidden(MaxAd maxAd) {
      Intrinsics.checkNotNullParameter(maxAd, "maxAd");
      this.listenerCallback.onClosed();
   }

   @Override
   public void onAdLoadFailed(String adUnitId, MaxError error) {
      OnAdLoaderFinishedListener listener = this.loaderListener;
      if (listener == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mObjLoaderListener");
         listener = null;
      }

      AppLovinInterstitialBiddingLoader loader = this.biddingLoader;
      if (loader == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mObjAppLovinInterstitialBiddingLoader");
         loader = null;
      }

      Integer errorCode = 1;
      String message = "onAdLoadFailed Error";
      String provider = "applovin";
      String network = "applovin";
      AdProfileModel profile = this.adProfile;
      if (profile == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mObjAdProfileModel");
         profile = null;
      }

      listener.onAdLoaderFailed(loader, new CalldoradoAdsError(errorCode, message, provider, network, profile.getAdUnit()));
   }

   @Override
   public void onAdLoaded(MaxAd maxAd) {
      Intrinsics.checkNotNullParameter(maxAd, "maxAd");

      // Any exception here, for example when this runs before loadAd, is logged rather than passed
      // to the SDK.
      try {
         this.loadedAd = maxAd;
         OnAdLoaderFinishedListener listener = this.loaderListener;
         AppLovinInterstitialBiddingLoader loader = null;
         if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mObjLoaderListener");
            listener = null;
         }

         AppLovinInterstitialBiddingLoader current = this.biddingLoader;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mObjAppLovinInterstitialBiddingLoader");
         } else {
            loader = current;
         }

         // Interstitials always report this fixed detail string instead of waterfall data.
         listener.onAdLoaderSuccess(loader, "no details on interstitials");
         this.revenue = 0.0;
      } catch (Exception e) {
         CLog.log(this.logTag, String.valueOf(e.getMessage()));
      }

   }
}
