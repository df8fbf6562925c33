/*
 * Forwards each click on the view it is attached to into the native loader's onClickOpenSite,
 * passing along the clicked view.
 */
package com.calldorado.base.providers.applovin;

import android.view.View;

public final class NativeAdClickListener implements View.OnClickListener {
   public final AppLovinNativeBiddingLoader nativeLoader;

   public NativeAdClickListener(AppLovinNativeBiddingLoader nativeLoader) {
      this.nativeLoader = nativeLoader;
   }

   @Override
   public final void onClick(View view) {
      this.nativeLoader.onClickOpenSite(view);
   }
}
