package com.calldorado.base.listeners

import com.calldorado.base.loaders.AdLoader
import com.calldorado.base.models.CalldoradoAdsError

/**
 * Stand-in for the Calldorado ads-base loader result callback (the SDK is served by no registry),
 * with the methods the Waterfall implements. Kotlin, so the loaders' named arguments resolve.
 */
interface OnAdLoaderFinishedListener {
    fun onAdLoaderReward(adLoader: AdLoader?, amount: Int, label: String)

    fun onAdLoaderSuccess(adLoader: AdLoader, details: String)

    fun onProviderInitialized(adLoader: AdLoader, provider: String, initTime: Long)

    fun onAdLoaderFailed(adLoader: AdLoader?, error: CalldoradoAdsError)

    fun onAdLoaderRevenue(adLoader: AdLoader?, revenue: Double, networkName: String)
}
