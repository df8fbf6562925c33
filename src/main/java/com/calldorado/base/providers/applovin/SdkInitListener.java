package com.calldorado.base.providers.applovin;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import ng.a_2;

/**
 * Carries the log tag and callback from initializeAppLovin into the SDK's completion call, which
 * then clears initInProgress.
 */
public final class SdkInitListener implements AppLovinSdk.SdkInitializationListener {
   public final String tag;
   public final a_2 callback;

   public SdkInitListener(String tag, a_2 callback) {
      this.tag = tag;
      this.callback = callback;
   }

   @Override
   public final void onSdkInitialized(AppLovinSdkConfiguration configuration) {
      InitializeAppLovinKt.forwardSdkInitialized(this.tag, this.callback, configuration);
   }
}
