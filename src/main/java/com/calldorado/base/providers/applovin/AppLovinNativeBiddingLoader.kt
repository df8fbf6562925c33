/*
 * Loads one AppLovin MAX native ad for a banner slot and shows it inside a FrameLayout that the
 * caller gets from getBannerView. loadAd checks SDK initialization first, and performTheAdLoad
 * then picks a view layout from adProfileModel.template. NativeAdListener receives the result and,
 * for templates 3 and 4, rebuilds the view from the media aspect ratio before it is shown. Load
 * results, revenue, clicks and initialization time all go to loaderListener. The shared destroyed
 * flag makes late SDK callbacks do nothing once destroy has run, and loadAd clears it again.
 */
package com.calldorado.base.providers.applovin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.calldorado.ads_base.R
import com.calldorado.base.listeners.OnAdLoaderFinishedListener
import com.calldorado.base.loaders.BannerLoader
import com.calldorado.base.logging.CLog
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.round

class AppLovinNativeBiddingLoader(context: Context, loaderListener: OnAdLoaderFinishedListener, adProfileModel: AdProfileModel) :
    BannerLoader(context, loaderListener, adProfileModel) {

    /**
     * Holds the view of the current ad. Its only addView is preceded by removeAllViews, so it
     * shows at most one ad view.
     */
    private val container: ViewGroup = FrameLayout(context)
    /**
     * The last loaded ad. It is passed to the loader's destroy when a newer ad arrives or on
     * destroy.
     */
    private var ad: MaxAd? = null
    /**
     * Built lazily on the first performTheAdLoad and reused by later loads until destroy sets it
     * back to null.
     */
    private var nativeAdLoader: MaxNativeAdLoader? = null
    private var destroyed = false

    /**
     * Used for every log line and returned by getLogTag.
     */
    private val tag = "7.0_AppLovinNativeBiddingLoader"


    /**
     * Builds a view from layout a with all seven asset ids bound, including the media view. It is
     * used for template 0, 3 and any other template without its own case. Any exception while
     * inflating gives null, and loadAd(null) is then called.
     */
    private fun buildStandardAdView(): MaxNativeAdView? {
        return try {

            /*
            * Create a native ad view with a custom layout.
            * */
            val binder = MaxNativeAdViewBinder.Builder(R.layout.a)
                .setOptionsContentViewGroupId(R.id.a)
                .setTitleTextViewId(R.id.m)
                .setBodyTextViewId(R.id.c)
                .setAdvertiserTextViewId(R.id.b)
                .setIconImageViewId(R.id.e)
                .setMediaContentViewGroupId(R.id.f)
                .setCallToActionButtonId(R.id.d)
                .build()
            MaxNativeAdView(binder, context)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same as buildStandardAdView but uses layout e and different ids, and binds no media view. It
     * is used for template 1.
     */
    private fun buildCompactAdView(): MaxNativeAdView? {
        return try {
            val binder = MaxNativeAdViewBinder.Builder(R.layout.e)
                .setOptionsContentViewGroupId(R.id.a)
                .setTitleTextViewId(R.id.l)
                .setBodyTextViewId(R.id.k)
                .setAdvertiserTextViewId(R.id.h)
                .setIconImageViewId(R.id.i)
                .setCallToActionButtonId(R.id.g)
                .build()
            MaxNativeAdView(binder, context)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The last rounded aspect ratio used by buildDynamicAdView, as text. It stays empty until the
     * first dynamic build.
     */
    private var ratio: String = ""

    fun getRatio(): String {
        return ratio
    }

    /**
     * Rounds the ratio to three decimals and picks a layout by range. Example: 1.7778 becomes
     * round(1777.8) = 1778, giving 1.778, which is in no range, so layout a is used. An input of
     * 4/3 gives 1.333, which selects layout d. A ratio of 0, NaN, infinity or a negative value
     * also ends on layout a.
     */
    private fun buildDynamicAdView(imageAspectRatio: Float): MaxNativeAdView? {

        val views = try {
            round(imageAspectRatio * 1000.0) / 1000.0
        } catch (e: Exception) {
            e.printStackTrace()
            0.000.toDouble()
        }

        CLog.log(tag, "getDynamicAdViewFromRation: rounded ratio = $views")
        // The ranges cover every three-decimal value from 0.001 to 1.400. Values above 1.400, and
        // the value 0, fall to the else branch.
        val template: Int = if (views in (1.201..1.400)) {
            CLog.log(tag, "getDynamicAdViewFromRation: template 1.3")
            R.layout.d
        } else if (views in (0.700..1.200)) {
            CLog.log(tag, "getDynamicAdViewFromRation: template 1")
            R.layout.c
        } else if (views in (0.001..0.699)) {
            CLog.log(tag, "getDynamicAdViewFromRation: template 0.5")
            R.layout.b
        } else {
            CLog.log(tag, "getDynamicAdViewFromRation: template default, 1.91")
            R.layout.a
        }

        val binder = MaxNativeAdViewBinder.Builder(template)
            .setOptionsContentViewGroupId(R.id.a)
            .setTitleTextViewId(R.id.m)
            .setBodyTextViewId(R.id.c)
            .setAdvertiserTextViewId(R.id.b)
            .setIconImageViewId(R.id.e)
            .setMediaContentViewGroupId(R.id.f)
            .setCallToActionButtonId(R.id.d)
            .build()

        val adView = MaxNativeAdView(binder, context)

        // * We need to change the media view aspect ratio according to the ad's media content aspect ratio
        // * Get a ref to the ad's media content view (inside)
        val mediaView: LinearLayout = adView.findViewById(R.id.f)

        // * Get a ref to that media content view so that we can adjust its dimensions
        val layoutParams = mediaView.layoutParams as? ConstraintLayout.LayoutParams
        if (layoutParams != null) {
            // ConstraintLayout reads a plain number as width divided by height, so "1.333" sizes
            // the media view to be 1.333 times as wide as it is tall.
            layoutParams.dimensionRatio = views.toString()
        }

        // * Set the parameters back to the view
        mediaView.layoutParams = layoutParams

        // The same rounded value is stored for getRatio and passed to InitializeAppLovin as extra
        // info.
        ratio = views.toString()
        InitializeAppLovin.instance.setExtraInfo(views.toString())

        return adView

    }


    override fun getBannerView(): ViewGroup {
        return container
    }

    /**
     * Always false, so this loader does not support preloading.
     */
    override fun isPreloadSupported(): Boolean {
        return false
    }

    override fun loadAd() {
        // Reset so that a loader used after destroy can load again.
        destroyed = false
        CLog.log(tag, "loadAd")

        // When the SDK is not ready, initialization starts on the main thread. The waitForInit
        // setting then decides between waiting for it and failing at once.
        if (!InitializeAppLovinKt.isSdkInitialized(context)) {
            CLog.log(tag, "applovin is not yet initialized")
            CoroutineScope(Dispatchers.Main).launch {
                CLog.log(tag, "trying to initialize applovin")

                val initStarted = System.currentTimeMillis()
                InitializeAppLovinKt.initializeAppLovin(context, adProfileModel.adRetry) {
                    CLog.log(tag, "applovin is now initialized")
                    val initFinished = System.currentTimeMillis()

                    // With waitForInit the ad loads only after initialization finishes. Without
                    // it, failure has already been reported below, and initialization still runs
                    // and reports its time.
                    if (adProfileModel.waitForInit) {
                        performTheAdLoad()
                    }

                    // Reports the initialization time in milliseconds, measured from the start of
                    // the coroutine to the callback.
                    loaderListener.onProviderInitialized(this@AppLovinNativeBiddingLoader, "applovin", initFinished - initStarted)
                }
            }

            // This runs right after the coroutine is launched, before initialization can finish,
            // so the caller gets an error with code 1 at once.
            if (!adProfileModel.waitForInit) {
                CLog.log(tag, "returning onAdLoaderFailed")
                loaderListener.onAdLoaderFailed(
                    this, CalldoradoAdsError(
                        1,
                        "1###not initialized###isAppLovinInitialized returned false",
                        "applovin",
                        "applovin",
                        adProfileModel.adUnit
                    )
                )
            } else {
                CLog.log(tag, "just wait for init")
            }

        } else {
            performTheAdLoad()
        }


    }

    fun performTheAdLoad() {

        // A loader destroyed between loadAd and the end of initialization skips the load.
        if (destroyed) return


        // The load runs on the main thread. Any exception here, including failure to build the
        // loader, is reported as an error with code 1 instead of being thrown.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                CLog.log(tag, "performing the loadAd attempt")

                // Create the ad loader on the first load, and load the ad
                if (nativeAdLoader == null) nativeAdLoader = MaxNativeAdLoader(adProfileModel.adUnit, context)
                // The revenue and ad listeners are set again on each load, so a reused loader
                // always reports to this instance.
                nativeAdLoader!!.setRevenueListener(object : MaxAdRevenueListener {
                    override fun onAdRevenuePaid(ad: MaxAd?) {


                        CLog.log(tag, "onAdRevenuePaid")
                        if (destroyed) return
                        if (ad != null) {

                            val temporaryRevenue = ad.revenue

                            var nonNegativeRevenue = temporaryRevenue

                            // Negative revenue is clamped to 0.0 before it is reported. For
                            // example, -1.0 is reported as 0.0, while 0.42 is passed through
                            // unchanged.
                            if (temporaryRevenue < 0) {
                                nonNegativeRevenue = 0.0
                            }

                            // The network is reported as its name and placement joined by one
                            // space.
                            val temporaryNetwork = "${ad.networkName} ${ad.networkPlacement}"

                            loaderListener.onAdLoaderRevenue(
                                this@AppLovinNativeBiddingLoader,
                                nonNegativeRevenue,
                                temporaryNetwork
                            )
                        }
                    }
                })
                nativeAdLoader!!.setNativeAdListener(NativeAdListener())

                CLog.log(
                    tag,
                    "performTheAdLoad: adprofilemodel template = ${adProfileModel.template}"
                )

                // Templates 2 and 4 load without a prepared view. Template 1 gets the compact
                // view, and every other value gets the standard view. Templates 3 and 4 are
                // rendered again into a dynamic view in onNativeAdLoaded.
                when (adProfileModel.template) {
                    2, 4 -> nativeAdLoader?.loadAd()
                    1 -> nativeAdLoader?.loadAd(buildCompactAdView())
                    else -> nativeAdLoader?.loadAd(buildStandardAdView())
                }
            } catch (e: Exception) {
                CLog.log(tag, "loadAd Exception ${e.message}")
                loaderListener.onAdLoaderFailed(
                    this@AppLovinNativeBiddingLoader, CalldoradoAdsError(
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

    override fun getLogTag(): String {
        return tag
    }

    override fun destroy() {
        try {
            // The flag is set before anything else so that load, failure, revenue and click
            // callbacks arriving later are ignored. The loaded ad and the loader are released,
            // so a later loadAd builds a new loader.
            destroyed = true
            container.removeAllViews()
            ad?.let { nativeAdLoader?.destroy(it) }
            ad = null
            nativeAdLoader?.destroy()
            nativeAdLoader = null
        } catch (e: Exception) {
            CLog.log(tag, "destroy Exception: ${e.message}")
        }


    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    /**
     * Built from the waterfall description on each load. Extra notes are appended to it when a
     * view is missing, and it is included in the failure message if onNativeAdLoaded throws.
     */
    private var waterfallMessage: String = ""

    /**
     * Sets the width of the view with id i to 5 pixels. Id i is the icon id bound in the compact
     * layout. Every step uses a safe call, so a null view or a missing id changes nothing.
     */
    fun fixIconWidth(adView: MaxNativeAdView?) {
        Log.d(tag, "onNativeAdLoaded: asset icon is null")

        // * Get the icon image view
        val iconView: ImageView? = adView?.findViewById(R.id.i)
        // * Get the layout parameters
        val params = iconView?.layoutParams
        // * Set the icon width
        params?.width = 5
        // * Set the parameters back to the view
        iconView?.layoutParams = params
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. A failure to
     * start the activity is only printed.
     */
    fun onClickOpenSite(view: View) {
        try {
            val urlToOpen = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.applovin.com"))
            urlToOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(urlToOpen)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inner class, so it reads and writes the loader's ad, destroyed flag and container directly.
     */
    inner class NativeAdListener : MaxNativeAdListener() {
        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {

            try {
                // Set before the destroyed check so that a failure message later in this method
                // can include it.
                waterfallMessage = InitializeAppLovinKt.describeWaterfall(ad)

                CLog.log(tag, "onNativeAdLoaded")

                if (destroyed) return

                // The previous ad is released before the new one replaces it, so the loader never
                // keeps two loaded ads.
                if (this@AppLovinNativeBiddingLoader.ad != null) {
                    nativeAdLoader!!.destroy(this@AppLovinNativeBiddingLoader.ad)
                }

                var adView: MaxNativeAdView? = nativeAdView
                if (adView == null) {
                    waterfallMessage += "$adView from onNativeAdLoaded is NULL"
                }

                // Template 1 only changes the icon width. Templates 3 and 4 replace the view with
                // one sized to the media. Any other template shows the view passed in by the SDK
                // unchanged.
                when (adProfileModel.template) {
                    1 -> {
                        val iconIsNull: Boolean =
                            adView?.iconImageView?.drawable == null
                        if (iconIsNull) {
                            fixIconWidth(adView)
                        }
                    }
                    3,
                    4 -> {

                        // Starts from the SDK's media aspect ratio. If that is NaN or 0, the main
                        // image drawable is used instead.
                        var assetAspectRatio: Float

                        val appLovinNativeAd = ad?.nativeAd

                        // With no native ad, adView stays as the SDK gave it.
                        if (appLovinNativeAd != null) {
                            // * Get the media content aspect ratio
                            assetAspectRatio = appLovinNativeAd.mediaContentAspectRatio

                            // * If the aspect ratio is 0, then get the main image drawable and retrieve the aspect ratio like that
                            CLog.log(
                                tag,
                                "onNativeAdLoaded: media content aspect ratio = $assetAspectRatio"
                            )

                            if (assetAspectRatio.isNaN() || assetAspectRatio == 0f) {
                                try {

                                    // Width over height, as mediaContentAspectRatio gives it. If the
                                    // main image or its drawable is missing, !! throws and the catch
                                    // leaves the ratio unchanged. A zero height gives infinity or
                                    // NaN, and both end on the default layout.
                                    val tempRatio = (appLovinNativeAd.mainImage?.drawable?.intrinsicWidth?.toFloat() ?: 0f) /
                                            appLovinNativeAd.mainImage?.drawable?.intrinsicHeight?.toFloat()!!
                                    assetAspectRatio = tempRatio

                                    CLog.log(
                                        tag,
                                        "onNativeAdLoaded: aspect ratio is nan or 0f, intrinsic height = ${appLovinNativeAd.mainImage?.drawable?.intrinsicHeight}"
                                    )
                                    CLog.log(
                                        tag,
                                        "onNativeAdLoaded: aspect ratio is nan or 0f, intrinsic width = ${appLovinNativeAd.mainImage?.drawable?.intrinsicWidth}"
                                    )
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }

                            // * Construct the ad view we want to show with new aspect ratio
                            if (assetAspectRatio.isNaN() || assetAspectRatio == 0f)
                                adView = buildDynamicAdView(0f)
                            else adView = buildDynamicAdView(assetAspectRatio)

                            if (adView == null) {
                                waterfallMessage += "adView is NULL after dynamic ratio layout change"
                            } else {
                                // Fills the newly built view with the loaded ad's assets, because
                                // it replaces the view the ad was first loaded into.
                                nativeAdLoader?.render(adView, ad)
                            }
                        }
                    }
                }

                // The view with id j is optional. Layouts without it get no extra click handler.
                val itemClickButton: TextView? = adView?.findViewById(R.id.j)
                if (itemClickButton != null) {
                    // Open the AppLovin website on tap
                    itemClickButton.setOnClickListener(NativeAdClickListener(this@AppLovinNativeBiddingLoader))
                }

                // The ad is stored and shown only after every step above has succeeded. An
                // exception before this line leaves the previous container content in place and
                // reports failure instead.
                this@AppLovinNativeBiddingLoader.ad = ad
                container.removeAllViews()
                container.addView(adView)
                // The waterfall is described again here, so the success message has none of the
                // notes added to waterfallMessage.
                loaderListener.onAdLoaderSuccess(this@AppLovinNativeBiddingLoader, InitializeAppLovinKt.describeWaterfall(ad))
            } catch (e: Exception) {
                CLog.log(tag, "onNativeAdLoaded Exception ${e.message}")
                loaderListener.onAdLoaderFailed(
                    this@AppLovinNativeBiddingLoader,
                    CalldoradoAdsError(
                        1,
                        "onAdLoaderFailed Exception ${e.message}, waterfallmessage = $waterfallMessage",
                        "applovin",
                        "applovin",
                        adProfileModel.adUnit
                    )
                )
            }
        }

        /**
         * Passes the MAX error code through, with the waterfall description as the message. If
         * that fails, code 1 is used instead.
         */
        override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
            try {
                CLog.log(tag, "onNativeAdLoadFailed")
                if (destroyed) return
                val tempWaterfall = InitializeAppLovinKt.describeWaterfallError(error)

                loaderListener.onAdLoaderFailed(
                    this@AppLovinNativeBiddingLoader,
                    CalldoradoAdsError(
                        error.code,
                        tempWaterfall,
                        "applovin",
                        "applovin",
                        adProfileModel.adUnit
                    )
                )

            } catch (e: Exception) {
                loaderListener.onAdLoaderFailed(
                    this@AppLovinNativeBiddingLoader,
                    CalldoradoAdsError(
                        1,
                        "onAdLoaderFailed Exception ${e.message}",
                        "applovin",
                        "applovin",
                        adProfileModel.adUnit
                    )
                )
            }

        }

        override fun onNativeAdClicked(nativeAd: MaxAd) {
            CLog.log(tag, "onNativeAdClicked")
            if (destroyed) return
            // The listener comes from BannerLoader. With a safe call, a null listener means the
            // click is not reported.
            listener?.onAdClicked(this@AppLovinNativeBiddingLoader)
        }
    }
}
