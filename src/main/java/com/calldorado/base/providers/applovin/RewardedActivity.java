/*
 * Mirrors the interstitial wrapper for a MAX rewarded ad and adds reward delivery. loadAd stores
 * the context, listener, profile and loader, then gets the ad through MaxRewardedAd.getInstance
 * rather than a constructor. It attaches this object as the listener and starts loading. Load
 * success, load failure and reward events go to OnAdLoaderFinishedListener. Clicks and hides go to
 * BiddingActivityListenerCallback. As in the interstitial case, loadAd must come first, because
 * every callback reads fields that it sets.
 */
package com.calldorado.base.providers.applovin;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.calldorado.base.listeners.OnAdLoaderFinishedListener;
import com.calldorado.base.logging.CLog;
import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.models.CalldoradoAdsError;

import kotlin.jvm.internal.Intrinsics;

/**
 * Loads and shows one MAX rewarded ad and routes its load, click, hide and reward events to the
 * loader listener and callback. It has no no-argument constructor, so it is created directly and
 * used as a listener.
 */
public final class RewardedActivity extends Activity implements MaxRewardedAdListener {
   /**
    * Fixed at construction, so click and hide events work even before loadAd. The click handler
    * still needs biddingLoader to be set.
    */
   public final BiddingActivityListenerCallback listenerCallback;
   public final String logTag = "7.0_AppLovinRewardedBiddingLoader";
   public MaxRewardedAd rewardedAd;
   /**
    * Passed as the source in every listener and callback event for this ad.
    */
   public AppLovinRewardedBiddingLoader biddingLoader;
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

   public RewardedActivity(BiddingActivityListenerCallback biddingActivityListenerCallback) {
      super();
      Intrinsics.checkNotNullParameter(biddingActivityListenerCallback, "biddingActivityListenerCallback");
      this.listenerCallback = biddingActivityListenerCallback;
   }

   /**
    * context must be an Activity, because getInstance below receives it cast to Activity; any
    * other Context throws ClassCastException.
    */
   public final void loadAd(Context context, OnAdLoaderFinishedListener loaderListener, AdProfileModel adProfileModel, AppLovinRewardedBiddingLoader objAppLovinRewardedBiddingLoader) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(loaderListener, "loaderListener");
      Intrinsics.checkNotNullParameter(adProfileModel, "adProfileModel");
      Intrinsics.checkNotNullParameter(objAppLovinRewardedBiddingLoader, "objAppLovinRewardedBiddingLoader");
      this.adProfile = adProfileModel;
      this.loaderListener = loaderListener;
      this.context = context;
      this.biddingLoader = objAppLovinRewardedBiddingLoader;
      AdProfileModel profile = this.adProfile;
      if (profile == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mObjAdProfileModel");
         profile = null;
      }

      // The ad comes from getInstance for the profile's ad unit, so the same unit id is passed on
      // every call.
      MaxRewardedAd instance = MaxRewardedAd.getInstance(profile.getAdUnit(), (Activity)context);
      // Throws NullPointerException if getInstance returns null, before rewardedAd is assigned.
      Intrinsics.checkNotNullExpressionValue(instance, "getInstance( mObjAdProfi…t, context as Activity  )");
      this.rewardedAd = instance;
      MaxRewardedAd ad = instance;
      if (ad == null) {
         Intrinsics.throwUninitializedPropertyAccessException("rewardedAd");
         ad = null;
      }

      // The listener is set before loadAd so that load callbacks reach this object.
      ad.setListener((MaxRewardedAdListener)this);
      ad = this.rewardedAd;
      if (ad == null) {
         Intrinsics.throwUninitializedPropertyAccessException("rewardedAd");
         ad = null;
      }

      ad.loadAd();
   }

   /**
    * Called before loadAd, the uninitialized-field exception is caught and only logged, so showing
    * does nothing.
    */
   public final void showAd() {
      MaxRewardedAd ad;
      try {
         ad = this.rewardedAd;
         if (ad == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rewardedAd");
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
      BiddingActivityListenerCallback callback = this.listenerCallback;
      AppLovinRewardedBiddingLoader loader = this.biddingLoader;
      if (loader == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mObjAppLovinRewardedBiddingLoader");
         loader = null;
      }

      callback.onClicked(loader);
   }

   /**
    * Display and display failures are ignored. Only click and hide reach listenerCallback.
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

      AppLovinRewardedBiddingLoader loader = this.biddingLoader;
      if (loader == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mObjAppLovinRewardedBiddingLoader");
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
         AppLovinRewardedBiddingLoader loader = null;
         if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mObjLoaderListener");
            listener = null;
         }

         AppLovinRewardedBiddingLoader current = this.biddingLoader;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mObjAppLovinRewardedBiddingLoader");
         } else {
            loader = current;
         }

         // Rewarded ads always report this fixed detail string instead of waterfall data.
         listener.onAdLoaderSuccess(loader, "no details on rewardeds");
         this.revenue = 0.0;
      } catch (Exception e) {
         CLog.log(this.logTag, String.valueOf(e.getMessage()));
      }

   }

   @Override
   public void onRewardedVideoCompleted(MaxAd ad) {
   }

   @Override
   public void onRewardedVideoStarted(MaxAd ad) {
   }

   @Override
   public void onUserRewarded(MaxAd ad, MaxReward reward) {
      if (reward != null) {
         OnAdLoaderFinishedListener listener = this.loaderListener;
         AppLovinRewardedBiddingLoader loader = null;
         if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mObjLoaderListener");
            listener = null;
         }

         AppLovinRewardedBiddingLoader current = this.biddingLoader;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mObjAppLovinRewardedBiddingLoader");
         } else {
            loader = current;
         }

         int amount = reward.getAmount();
         String label = reward.getLabel();
         // A null label throws NullPointerException before the listener is called, so the reward
         // is not reported.
         Intrinsics.checkNotNullExpressionValue(label, "maxReward.label");
         listener.onAdLoaderReward(loader, amount, label);
      }

   }
}
