/*
 * Adapts the AppLovin SDK's initialization callback to the init flow. It keeps the log tag and the
 * optional completion callback given by initializeAppLovin and, when the SDK reports it is ready,
 * passes them with the configuration to forwardSdkInitialized.
 */
package com.calldorado.base.providers.applovin;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SdkInitListener implements AppLovinSdk.SdkInitializationListener {
   public final String tag;
   public final Function0<Unit> callback;

   public SdkInitListener(String tag, Function0<Unit> callback) {
      this.tag = tag;
      this.callback = callback;
   }

   @Override
   public final void onSdkInitialized(AppLovinSdkConfiguration configuration) {
      InitializeAppLovinKt.forwardSdkInitialized(this.tag, this.callback, configuration);
   }
}
