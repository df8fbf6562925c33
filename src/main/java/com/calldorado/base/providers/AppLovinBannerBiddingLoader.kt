/*
 * Loads one AppLovin MAX ad in the 300x250 MREC format and reports the result to the loader
 * listener it inherits from BannerLoader. loadAd first checks whether the SDK is initialized. If
 * it is not, loadAd starts initialization on the main thread and then either reports a failure at
 * once or waits, depending on adProfileModel.waitForInit. performTheLoadAd builds a MaxAdView on
 * the main dispatcher, wires its revenue and ad callbacks, sizes it and starts the request. The
 * destroyed flag is shared state: destroy sets it, loadAd clears it, and the callbacks that report
 * results check it before calling any listener.
 */
package com.calldorado.base.providers

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.calldorado.base.listeners.OnAdLoaderFinishedListener
import com.calldorado.base.loaders.BannerLoader
import com.calldorado.base.logging.CLog
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError
import com.calldorado.base.providers.applovin.InitializeAppLovinKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppLovinBannerBiddingLoader(
    context: Context,
    loaderFinishedListener: OnAdLoaderFinishedListener,
    adProfileModel: AdProfileModel
) : BannerLoader(context, loaderFinishedListener, adProfileModel) {

    private val logTag = "7.0_AppLovinBannerBiddingLoader"

    /**
     * Stays null until the coroutine in performTheLoadAd has run. Each load attempt replaces it
     * with a new view, so getBannerView returns whichever view is current.
     */
    private var adView: MaxAdView? = null
    /**
     * Checked by performTheLoadAd before it launches, and by the revenue, load, display-failure
     * and click callbacks, so results that arrive after destroy are dropped.
     */
    private var destroyed = false
    /**
     * The flag is set before the view is torn down, so callbacks that fire during teardown are
     * ignored. Any exception from the view's destroy is printed, not rethrown.
     */
    override fun destroy() {
        try {
            destroyed = true
            adView?.destroy()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Refresh is handled inside this loader: each load or display result calls stopAutoRefresh, so
     * the shown ad stays until a new loadAd.
     */
    override fun supportsRefresh(): Boolean {
        return false
    }

    override fun getLogTag(): String {
        return logTag
    }

    override fun getBannerView(): ViewGroup? {
        CLog.log(getLogTag(), "getAdView()")
        return adView
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    /**
     * Clearing the flag lets a loader that was destroyed load again.
     */
    override fun loadAd() {
        destroyed = false
        // Example: the SDK is not ready and waitForInit is false. The caller gets a code-1 failure
        // right away, initialization keeps running, and its callback only reports timing; no ad is
        // requested in this call.
        if (!InitializeAppLovinKt.isSdkInitialized(context)) {
            CLog.log(getLogTag(), "applovin is not yet initialized")

            // launch returns without waiting, so the waitForInit check below runs before
            // initialization has finished.
            CoroutineScope(Dispatchers.Main).launch {
                CLog.log(getLogTag(), "trying to initialize applovin")
                // Used for the duration passed to onProviderInitialized. Example: init starts at
                // 1000 ms and the callback runs at 1350 ms, so 350 is reported.
                val startTime = System.currentTimeMillis()

                // The init callback reports its duration through onProviderInitialized whether or
                // not waitForInit is set, so init timing is recorded even after a failure was
                // already returned.
                InitializeAppLovinKt.initializeAppLovin(context, adProfileModel.adRetry) {
                    CLog.log(getLogTag(), "applovin is now initialized")
                    val currentTime = System.currentTimeMillis()

                    // The ad request follows initialization only in wait mode. Otherwise a failure
                    // has already been reported for this attempt.
                    if (adProfileModel.waitForInit) {
                        performTheLoadAd()
                    }

                    loaderListener.onProviderInitialized(
                        this@AppLovinBannerBiddingLoader,
                        "applovin",
                        currentTime - startTime
                    )
                }
            }

            // In non-wait mode the caller is not kept waiting on initialization; the error carries
            // code 1 and the profile's ad unit.
            if (!adProfileModel.waitForInit) {
                CLog.log(getLogTag(), "returning onAdLoaderFailed")
                loaderListener.onAdLoaderFailed(
                    this@AppLovinBannerBiddingLoader,
                    CalldoradoAdsError(
                        1,
                        "1###not initialized###isAppLovinInitialized returned false",
                        "applovin",
                        "applovin",
                        adProfileModel.adUnit
                    )
                )
            } else {
                CLog.log(getLogTag(), "just wait for init")
            }
        } else {
            // The SDK is already initialized, so the request goes ahead with no timing report.
            performTheLoadAd()
        }
    }

    private fun performTheLoadAd() {
        // A destroyed loader returns without calling any listener, so no result is reported for
        // this attempt.
        if (destroyed) {
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            try {
                CLog.log(getLogTag(), "performing the loadAd attempt")

                // The view is always built as MREC for the profile's ad unit, which is why the
                // layout below is fixed at 300x250 dp.
                adView = MaxAdView(
                    adProfileModel.adUnit,
                    MaxAdFormat.MREC,
                    context
                )
                // Revenue is forwarded only for a live loader and a non-null ad.
                adView!!.setRevenueListener(MaxAdRevenueListener { ad ->
                    CLog.log(getLogTag(), "onAdRevenuePaid")
                    if (destroyed) {
                        return@MaxAdRevenueListener
                    }

                    if (ad != null) {
                        val adRevenue = ad.revenue
                        // Negative revenue is clamped, so -1.0 becomes 0.0 and 0.5 stays 0.5.
                        val money = if (adRevenue < 0.0) 0.0 else adRevenue
                        // Network name and placement are joined by a single space; a null part
                        // appears as the text "null".
                        val networkName = "${ad.networkName} ${ad.networkPlacement}"
                        loaderListener.onAdLoaderRevenue(
                            this@AppLovinBannerBiddingLoader,
                            revenue = money,
                            networkName = networkName
                        )
                    }
                })

                adView!!.setListener(object : MaxAdViewAdListener {
                    // Success carries the waterfall description of the loaded ad, and auto refresh
                    // is then stopped. An exception here is only logged, so the listener may get
                    // no result.
                    override fun onAdLoaded(maxAd: MaxAd) {
                        try {
                            CLog.log(getLogTag(), "onAdLoaded")
                            if (destroyed) {
                                return
                            }

                            loaderListener.onAdLoaderSuccess(
                                this@AppLovinBannerBiddingLoader,
                                InitializeAppLovinKt.describeWaterfall(maxAd)
                            )
                            adView!!.stopAutoRefresh()
                        } catch (e: Exception) {
                            CLog.log(getLogTag(), "onAdLoaded Exception: ${e.message}")
                        }
                    }

                    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                        CLog.log(getLogTag(), "onAdLoadFailed")

                        if (destroyed) {
                            return
                        }

                        try {
                            val reason = InitializeAppLovinKt.describeWaterfallError(error)
                            // A null error yields code 0, while the reason still comes from
                            // describeWaterfallError.
                            val code = error?.code ?: 0
                            CLog.log(getLogTag(), "$code $reason")
                            loaderListener.onAdLoaderFailed(
                                this@AppLovinBannerBiddingLoader,
                                CalldoradoAdsError(
                                    code,
                                    reason,
                                    "applovin",
                                    "applovin",
                                    adProfileModel.adUnit
                                )
                            )
                            adView!!.stopAutoRefresh()
                        } catch (exception: Exception) {
                            loaderListener.onAdLoaderFailed(
                                this@AppLovinBannerBiddingLoader,
                                CalldoradoAdsError(
                                    1,
                                    "onAdLoaderFailed Exception ${exception.message}",
                                    "applovin",
                                    "applovin",
                                    adProfileModel.adUnit
                                )
                            )
                            adView!!.stopAutoRefresh()
                        }
                    }

                    // Shown and hidden events are only logged and are never forwarded.
                    override fun onAdDisplayed(ad: MaxAd?) {
                        CLog.log(getLogTag(), "onAdDisplayed")
                    }

                    override fun onAdHidden(ad: MaxAd?) {
                        CLog.log(getLogTag(), "onAdHidden")
                    }

                    // Display failures go through the same onAdLoaderFailed path as load failures,
                    // so the listener cannot tell the two apart by method.
                    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                        CLog.log(getLogTag(), "onAdDisplayFailed")
                        if (destroyed) {
                            return
                        }
                        try {
                            val reason = InitializeAppLovinKt.describeWaterfallError(error)
                            val code = error?.code ?: 0
                            CLog.log(getLogTag(), "$code $reason")
                            loaderListener.onAdLoaderFailed(
                                this@AppLovinBannerBiddingLoader,
                                CalldoradoAdsError(
                                    code,
                                    reason,
                                    "applovin",
                                    "applovin",
                                    adProfileModel.adUnit
                                )
                            )
                            adView!!.stopAutoRefresh()
                        } catch (exception: Exception) {
                            loaderListener.onAdLoaderFailed(
                                this@AppLovinBannerBiddingLoader,
                                CalldoradoAdsError(
                                    1,
                                    "onAdDisplayFailed Exception ${exception.message}",
                                    "applovin",
                                    "applovin",
                                    adProfileModel.adUnit
                                )
                            )
                            adView!!.stopAutoRefresh()
                        }
                    }

                    override fun onAdClicked(maxAd: MaxAd) {
                        CLog.log(getLogTag(), "onAdClicked")

                        if (destroyed) {
                            return
                        }
                        // Clicks go to the nullable listener from the base class, not to
                        // loaderListener.
                        listener?.onAdClicked(this@AppLovinBannerBiddingLoader)
                    }

                    override fun onAdExpanded(maxAd: MaxAd) {
                        CLog.log(getLogTag(), "onAdExpanded")
                    }

                    override fun onAdCollapsed(maxAd: MaxAd) {
                        CLog.log(getLogTag(), "onAdCollapsed")
                    }
                })
                // The MREC size is given in dp and converted to pixels for the screen density; at
                // density 2.0 this gives 600 by 500 pixels.
                val widthPx = AppLovinSdkUtils.dpToPx(context, 300)
                val heightPx = AppLovinSdkUtils.dpToPx(context, 250)

                // Frame layout params assume the view is added to a FrameLayout-compatible parent.
                adView!!.layoutParams = FrameLayout.LayoutParams(widthPx, heightPx)
                // This call starts the request; its result arrives later through the listeners set
                // above.
                adView!!.loadAd()
            } catch (e: Exception) {
                CLog.log(getLogTag(), "loadAd Exception ${e.message}")
                loaderListener.onAdLoaderFailed(
                    this@AppLovinBannerBiddingLoader,
                    CalldoradoAdsError(
                        1,
                        "loadAd Exception ${e.message}",
                        "applovin",
                        "applovin",
                        adProfileModel.adUnit
                    )
                )
            }
        }
    }
}
