/*
 * Loads a banner through an AdView, building the request with UtilsKt.createAdRequest and sending
 * callbacks through a DfpAdListener bound to this loader. Unlike DFPBannerLoader, this loader
 * creates the view synchronously in loadAd and stores it in adView at once. Unit ID, size,
 * listener and request are applied later on the main thread, so getBannerView can return the view
 * before it is configured. destroy() sets the flag and destroys the view present at call time.
 */
package com.calldorado.ads.dfp

import android.content.Context

import com.calldorado.base.AdsUtils
import com.calldorado.base.listeners.OnAdLoaderFinishedListener
import com.calldorado.base.loaders.BannerLoader
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError
import com.google.android.gms.ads.AdView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * BannerLoader class for loading an AdView banner.
 */
class DFPBiddingBannerLoader(context: Context, listener: OnAdLoaderFinishedListener,
                              adProfileModel: AdProfileModel
) : BannerLoader(context, listener, adProfileModel) {

    private var adView: AdView? = null

    private var destroyed = false
    private val testAdUnitId = "/6499/example/banner"

    override fun destroy() {
        destroyed = true
        // Captures the current view so the main-thread block destroys this one even if a later
        // loadAd has replaced adView by then.
        val view = adView
        CoroutineScope(Dispatchers.Main).launch {
        view?.destroy()
        }
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    override fun loadAd() {

        destroyed = false

        val dfpAdView = AdView(getAppContext())
        try {
            val adUnit = if (AdsUtils.instance.isTestMode()) testAdUnitId else adProfileModel.adUnit

            CoroutineScope(Dispatchers.Main).launch {
                try {
                    dfpAdView.adUnitId = adUnit
                    dfpAdView.setAdSize(UtilsKt.getAdSize(adProfileModel))
                    dfpAdView.setAdListener(DfpAdListener(dfpAdView.context, this@DFPBiddingBannerLoader))
                    dfpAdView.loadAd(UtilsKt.createAdRequest(dfpAdView.context, adProfileModel))
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Failures are reported with a null loader rather than this one, in both catch
                    // blocks.
                    loaderListener.onAdLoaderFailed(null, CalldoradoAdsError(null, e.message, null, "dfp", adProfileModel.adUnit))
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
            loaderListener.onAdLoaderFailed(null, CalldoradoAdsError(null, e.message, null, "dfp", adProfileModel.adUnit))
        }
        // Runs right after launch returns, so the view is stored whether or not its main-thread
        // setup later succeeds.
        adView = dfpAdView
    }

    override fun supportsRefresh(): Boolean {
        return false
    }

    override fun getBannerView(): AdView? {
        return adView
    }
}
