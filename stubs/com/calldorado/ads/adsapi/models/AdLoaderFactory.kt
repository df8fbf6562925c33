package com.calldorado.ads.adsapi.models

import android.content.Context
import com.calldorado.ads.dfp.DFPBannerLoader
import com.calldorado.ads.dfp.DFPBiddingBannerLoader
import com.calldorado.ads.dfp.DFPBiddingNativeLoader
import com.calldorado.base.listeners.OnAdLoaderFinishedListener
import com.calldorado.base.loaders.AdLoader
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.AdProvider
import com.calldorado.base.providers.AppLovinBannerBiddingLoader
import com.calldorado.base.providers.applovin.AppLovinInterstitialBiddingLoader
import com.calldorado.base.providers.applovin.AppLovinNativeBiddingLoader
import com.calldorado.base.providers.applovin.AppLovinRewardedBiddingLoader

/**
 * Stand-in for the Calldorado ads-api loader factory (the SDK is served by no registry): builds
 * the loader for a profile's provider and type (banner, bidding_banner, native, interstitial,
 * rewarded); null when there is none, which the Waterfall counts as a failed step.
 */
class AdLoaderFactory {
    companion object {
        fun createAdLoader(context: Context, profile: AdProfileModel, listener: OnAdLoaderFinishedListener): AdLoader? {
            return when (profile.provider) {
                AdProvider.dfp.name -> when (profile.type) {
                    "banner" -> DFPBannerLoader(context, profile, listener)
                    "bidding_banner" -> DFPBiddingBannerLoader(context, listener, profile)
                    "native" -> DFPBiddingNativeLoader(context, listener, profile)
                    else -> null
                }
                AdProvider.applovin.name -> when (profile.type) {
                    "banner" -> AppLovinBannerBiddingLoader(context, listener, profile)
                    "native" -> AppLovinNativeBiddingLoader(context, listener, profile)
                    "interstitial" -> AppLovinInterstitialBiddingLoader(context, listener, profile)
                    "rewarded" -> AppLovinRewardedBiddingLoader(context, listener, profile)
                    else -> null
                }
                else -> null
            }
        }
    }
}
