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

import og.m_2;

/**
 * Loads and shows one MAX interstitial and routes its events to the loader listener and callback
 * passed in. It has no no-argument constructor, so it is created directly and used as a listener.
 */
public final class InterstitialActivity extends Activity implements MaxAdListener {
   public final InterstitialActivityListenerCallback listenerCallback;
   public final String logTag = "7.0_AppLovinInterstitialBiddingLoader";
   public MaxInterstitialAd interstitialAd;
   public AppLovinInterstitialBiddingLoader biddingLoader;
   public OnAdLoaderFinishedListener loaderListener;
   public MaxAd loadedAd;
   public double revenue;
   public Context context;
   public AdProfileModel adProfile;

   public InterstitialActivity(InterstitialActivityListenerCallback interstitialActivityListenerCallback) {
      super();
      m_2.g(interstitialActivityListenerCallback, "interstitialActivityListenerCallback");
      this.listenerCallback = interstitialActivityListenerCallback;
   }

   /**
    * Must run before showAd or any event, because it sets the fields those methods read. context
    * is cast to Activity, so any other Context throws ClassCastException.
    */
   public final void loadAd(Context context, OnAdLoaderFinishedListener loaderListener, AdProfileModel adProfileModel, AppLovinInterstitialBiddingLoader objAppLovinInterstitialBiddingLoader) {
      m_2.g(context, "context");
      m_2.g(loaderListener, "loaderListener");
      m_2.g(adProfileModel, "adProfileModel");
      m_2.g(objAppLovinInterstitialBiddingLoader, "objAppLovinInterstitialBiddingLoader");
      this.adProfile = adProfileModel;
      this.loaderListener = loaderListener;
      this.context = context;
      this.biddingLoader = objAppLovinInterstitialBiddingLoader;
      AdProfileModel profile = this.adProfile;
      if (profile == null) {
         m_2.u("mObjAdProfileModel");
         profile = null;
      }

      // Each call builds a new MaxInterstitialAd, replacing the earlier one.
      this.interstitialAd = new MaxInterstitialAd(profile.getAdUnit(), (Activity)context);
      this.interstitialAd.setListener((MaxAdListener)this);
      MaxInterstitialAd ad = this.interstitialAd;
      if (ad == null) {
         m_2.u("interstitialAd");
         ad = null;
      }

      ad.loadAd();
   }

   /**
    * Failures while showing are only logged and are not reported to either listener.
    */
   public final void showAd() {
      MaxInterstitialAd ad;
      try {
         ad = this.interstitialAd;
         if (ad == null) {
            m_2.u("interstitialAd");
            ad = null;
         }

         ad.showAd();
      } catch (Exception e) {
         CLog.a(this.logTag, String.valueOf(e.getMessage()));
      }
   }

   @Override
   public void onAdClicked(MaxAd maxAd) {
      m_2.g(maxAd, "maxAd");
      InterstitialActivityListenerCallback callback = this.listenerCallback;
      AppLovinInterstitialBiddingLoader loader = this.biddingLoader;
      if (loader == null) {
         m_2.u("mObjAppLovinInterstitialBiddingLoader");
         loader = null;
      }

      callback.b(loader);
   }

   /**
    * Only display and click reach listenerCallback. Display failures and hide events are ignored.
    */
   @Override
   public void onAdDisplayFailed(MaxAd ad, MaxError error) {
   }

   @Override
   public void onAdDisplayed(MaxAd maxAd) {
      m_2.g(maxAd, "maxAd");
      this.listenerCallback.a();
   }

   @Override
   public void onAdHidden(MaxAd maxAd) {
      m_2.g(maxAd, "maxAd");
   }

   /**
    * Every load failure is reported with code 1 and fixed texts. Neither adUnitId nor the MaxError
    * is passed on.
    */
   @Override
   public void onAdLoadFailed(String adUnitId, MaxError error) {
      OnAdLoaderFinishedListener listener = this.loaderListener;
      if (listener == null) {
         m_2.u("mObjLoaderListener");
         listener = null;
      }

      AppLovinInterstitialBiddingLoader loader = this.biddingLoader;
      if (loader == null) {
         m_2.u("mObjAppLovinInterstitialBiddingLoader");
         loader = null;
      }

      Integer errorCode = 1;
      String message = "onAdLoadFailed Error";
      String provider = "applovin";
      String network = "applovin";
      AdProfileModel profile = this.adProfile;
      if (profile == null) {
         m_2.u("mObjAdProfileModel");
         profile = null;
      }

      listener.d(loader, new CalldoradoAdsError(errorCode, message, provider, network, profile.getAdUnit()));
   }

   /**
    * Hands the loaded ad to the listener, then resets revenue to 0.0. If the listener throws, the
    * exception is logged and revenue is left as it was.
    */
   @Override
   public void onAdLoaded(MaxAd maxAd) {
      m_2.g(maxAd, "maxAd");

      try {
         this.loadedAd = maxAd;
         OnAdLoaderFinishedListener listener = this.loaderListener;
         AppLovinInterstitialBiddingLoader loader = null;
         if (listener == null) {
            m_2.u("mObjLoaderListener");
            listener = null;
         }

         AppLovinInterstitialBiddingLoader current = this.biddingLoader;
         if (current == null) {
            m_2.u("mObjAppLovinInterstitialBiddingLoader");
         } else {
            loader = current;
         }

         listener.b(loader, "no details on interstitials");
         this.revenue = 0.0;
      } catch (Exception e) {
         CLog.a(this.logTag, String.valueOf(e.getMessage()));
      }

   }
}
