/*
 * Loads one Google Ad Manager banner (PublisherAdView) and reports the outcome to the loader
 * listener. loadAd clears the destroyed flag, then on the main thread creates the view and sets
 * its unit ID (a fixed test unit in test mode), size and adListener before requesting an ad. The
 * listener forwards success, failure, clicks, impressions and closes. Load, click and open
 * callbacks are dropped once destroy() has set the flag. getBannerView hands the view to the
 * display layer, so it returns null until the main-thread block has run.
 */
package com.calldorado.ads.dfp

import android.content.Context
import android.view.ViewGroup

import com.calldorado.base.AdsUtils
import com.calldorado.base.listeners.OnAdLoaderFinishedListener
import com.calldorado.base.loaders.BannerLoader
import com.calldorado.base.logging.CLog
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * BannerLoader class for loading a PublisherAdView banner.
 * @property adListener AdListener that is added to the PublisherAdView. It has handling for when we get a click event
 * (also when we get an impression)
 */
class DFPBannerLoader(context: Context, adProfileModel: AdProfileModel, listener: OnAdLoaderFinishedListener) : BannerLoader(context, listener, adProfileModel) {

    /**
     * Created inside loadAd's main-thread block and null before then, so both getBannerView and
     * onAdLoaded can see null; setDfpAdView can replace it from outside.
     */
    private var dfpAdView: PublisherAdView? = null

    /**
     * Every loadAd resets this to false, so a destroyed loader can be loaded again; the listener
     * reads it to discard late callbacks.
     */
    private var destroyed = false


    /**
     * AdListener that is added to the PublisherAdView. It has handling for when we get a click event
     * (also when we get an impression). A click is reported only once, also when the ad is opened.
     */
    private var adListener: AdListener = object: AdListener() {

        // Lives in the single listener object that every load of this loader reuses, and loadAd
        // never resets it, so at most one click is reported over the loader's lifetime.
        private var clickReported = false
        override fun onAdClicked() {
            CLog.log(tag(),"onAdClicked")
            if (this@DFPBannerLoader.isDestroyed()) return
            if (getListener() != null && !clickReported) {
                clickReported = true
                getListener()?.onAdClicked(this@DFPBannerLoader)
            }
        }
        override fun onAdClosed() {
            CLog.log(tag(),"onAdClosed")
            if (getListener() != null) {
                getListener()?.onAdClosed()
            }
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            // The catch covers failures while building or delivering the error report and falls
            // back to code 1 with the exception message.
            try {
            CLog.log(tag(),"onAdFailedToLoad")
            if (this@DFPBannerLoader.isDestroyed()) return
            // Code and response info are packed into one string joined by "###".
            listener.onAdLoaderFailed(this@DFPBannerLoader, CalldoradoAdsError(errorCode, "${errorCode}###${dfpAdView?.responseInfo}", "dfp", "dfp", adProfileModel.adUnit))
            } catch (e: Exception ) {
                if (this@DFPBannerLoader.isDestroyed()) return
                listener.onAdLoaderFailed(this@DFPBannerLoader, CalldoradoAdsError(1, "onAdLoaderFailed Exception ${e.message}", "dfp", "dfp", adProfileModel.adUnit))

            }
        }

        override fun onAdImpression() {
            try {
                CLog.log(tag(),"onAdImpression")
                getListener()?.onAdImpression()
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

        override fun onAdLoaded() {
            CLog.log(tag(),"onAdLoaded")
            if (this@DFPBannerLoader.isDestroyed()) return
            if (dfpAdView != null) {
                listener.onAdLoaderSuccess(this@DFPBannerLoader, "")
            } else {
                listener.onAdLoaderFailed(this@DFPBannerLoader, CalldoradoAdsError(1, "onAdLoaded had dfpAdView = null", "dfp", "dfp", adProfileModel.adUnit))
            }
        }

        // An open counts as a click when onAdClicked has not fired yet; clickReported keeps an
        // open that follows a click from being reported twice.
        override fun onAdOpened() {
            CLog.log(tag(),"onAdOpened")
            if (this@DFPBannerLoader.isDestroyed()) return
            if (!clickReported) {
                onAdClicked()
            }
        }
    }


    /**
     * The flag is set at once so callbacks arriving meanwhile are ignored, while the view is
     * destroyed later on the main thread, reading dfpAdView when that block runs.
     */
    override fun destroy() {
        CLog.log(tag(),"destroy")
        destroyed = true
        CoroutineScope(Dispatchers.Main).launch {
            dfpAdView?.destroy()
        }
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    override fun loadAd() {
        CLog.log(tag(),"loadAd")
        destroyed = false
        try {
            // Views are created and loaded on the main thread, so loadAd returns before the
            // request starts; the outer try only catches failures to launch, so setup errors are
            // caught inside.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    dfpAdView = PublisherAdView(getAppContext())
                    dfpAdView?.adUnitId = if (AdsUtils.instance.isTestMode()) "/6499/example/banner" else adProfileModel.adUnit


                    val adSize = UtilsKt.getAdSize(adProfileModel)
                    dfpAdView?.setAdSizes(adSize)
                    dfpAdView?.adListener = adListener

                    val adRequest = PublisherAdRequest.Builder().build()
                    dfpAdView?.loadAd(adRequest)
                } catch (e: Exception) {
                    e.printStackTrace()
                    loaderListener.onAdLoaderFailed(this@DFPBannerLoader, CalldoradoAdsError(null, e.message, null, "dfp", adProfileModel.adUnit))
                }
            }



        } catch (e: Exception) {
            e.printStackTrace()
            loaderListener.onAdLoaderFailed(this, CalldoradoAdsError(null, e.message, null, "dfp", adProfileModel.adUnit))
        }
    }

    override fun supportsRefresh(): Boolean {
        return false
    }

    /**
     * Returns the raw view, which CBannerAdView detaches from any parent before wrapping it.
     */
    override fun getBannerView(): ViewGroup?{
        CLog.log(tag(),"getAdView")
        return dfpAdView
    }

    fun getDfpAdView(): PublisherAdView? {
        return dfpAdView
    }

    fun setDfpAdView(adView: PublisherAdView?) {
        dfpAdView = adView
    }

    companion object
}
