/*
 * Wraps AppLovin MAX native ads as one of this SDK's ad loaders: requestAd first initializes
 * AppLovin, then loads an ad through a single reused MaxNativeAdLoader. When an ad arrives, the
 * listener picks a layout by the media's aspect ratio, renders into it, and places the result in a
 * white FrameLayout that getAdContainer hands out and hasAdViews inspects. Load success, failure
 * and clicks are each reported three ways: to adListener, to tracking calls and app broadcasts,
 * and as an AdEvent when ad event tracking is enabled in the config. The shared state is the
 * loader and currentAd, which holds the last rendered ad until the next load destroys it.
 */
package ads

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdClickHandler
import com.calldorado.ad.AdLoader
import com.calldorado.ad.BaseAdLoader
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class ApplovinNativeLoader(context: Context, adProfileModel: AdProfileModel) :
    AdLoader(context, adProfileModel) {

    private lateinit var nativeAdLoader: MaxNativeAdLoader
    private var currentAd: MaxAd? = null

    /**
     * Outlives every load; each new ad replaces its single child, so hasAdViews is true once any
     * ad has loaded.
     */
    private val adContainer = FrameLayout(context)

    /**
     * Loading waits for the AppLovin initializer's callback and starts from a coroutine on the
     * main dispatcher.
     */
    override fun requestAd(context: Context) {
        CoroutineScope(Dispatchers.Main).launch {
            ApplovinInitializer.initializeApplovin(context) {
                AdLog.log(BaseAdLoader.TAG, "requestAd: requesting ad")
                loadNativeAd(context)
            }
        }

    }

    /**
     * This method loads a native ad
     */
    private fun loadNativeAd(context: Context) {
        // An empty ad unit ID, or a fill flag that is anything but true, ends the request with an
        // adListener error and no network call.
        val adUnitId = adProfileModel.adunitID
        if (adUnitId.isEmpty()) {
            adListener.onError("No ad unit ID for ApplovinNativeLoader")
            return
        }
        if (adProfileModel?.isFillAllowed != true) {
            adListener.onError("Force no fill")
            return
        }
        // One loader is built on the first request and reused, so the callbacks below always act
        // on the loader that loaded the ad.
        if (!::nativeAdLoader.isInitialized) {
            nativeAdLoader = MaxNativeAdLoader(adProfileModel.adunitID, context).apply {
                setNativeAdListener(nativeAdListener)
            }
        }

        nativeAdLoader.loadAd()
    }

    override fun getAdContainer(): ViewGroup {
        return adContainer
    }

    companion object {

    }

    private val nativeAdListener = object : MaxNativeAdListener() {

        // Destroys the previous ad through the loader before taking the new one; currentAd is only
        // replaced further down.
        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
            currentAd?.let {
                nativeAdLoader.destroy(it)
            }
            // Keeps the SDK's own view if the ad carries no native ad; in that case nothing is
            // rendered here and the view goes into the container as given.
            var dynamicAdView: MaxNativeAdView? = nativeAdView
            ad?.nativeAd?.let {
                var mediaRatio = it.mediaContentAspectRatio


                AdLog.log(BaseAdLoader.TAG, "onNativeAdLoaded: media content aspect ratio = ${mediaRatio}")
                // Fallback ratio is the main image's intrinsic width over its height, e.g. 600
                // over 300 gives 2. A missing image or drawable throws, is caught, and leaves
                // the ratio NaN or zero.
                if (mediaRatio.isNaN() || mediaRatio == 0f) {
                    try {
                        mediaRatio = it.mainImage.drawable.intrinsicWidth.div(
                            other = it.mainImage.drawable.intrinsicHeight.toFloat()
                        )
                        AdLog.log(
                            BaseAdLoader.TAG,
                            "onNativeAdLoaded: aspect ratio is nan or 0f, intrinsic height = ${it.mainImage.drawable.intrinsicHeight}"
                        )
                        AdLog.log(
                            BaseAdLoader.TAG,
                            "onNativeAdLoaded: aspect ratio is nan or 0f, intrinsic width = ${it.mainImage.drawable.intrinsicWidth}"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // A ratio that is still NaN or zero is passed on as 0, which lands in the default
                // layout branch of buildAdViewForRatio.
                dynamicAdView = if (mediaRatio.isNaN() || mediaRatio == 0f) buildAdViewForRatio(
                    0f
                ) else
                    buildAdViewForRatio(mediaRatio)
                nativeAdLoader.render(dynamicAdView, ad)

            }
            // Only the view found by R.id.a2 gets this listener; it opens AppLovin's website
            // rather than the advertiser's.
            dynamicAdView?.let {
                it.findViewById<TextView>(R.id.a2)?.setOnClickListener {
                    openApplovinSite(context, it)
                }
            }


            trackEvent(
                context,
                adProfileModel,
                "ad_loaded",
                "applovin_open_bidding",
                adProfileModel.adunitID,
                adProfileModel.profileTag ?: ""
            )
            AdRequests.sendAdEventBroadcast(context, "onAdLoaded")
            currentAd = ad

            val config = CalldoradoApplication.getInstance(context).configs.adConfig

            config.setAdNetworkName(currentAd?.networkName)
            // The container is cleared and refilled before adListener.onLoaded, so the listener
            // finds the new ad view already in place.
            adContainer.removeAllViews()
            adContainer.setBackgroundColor(Color.WHITE)
            adContainer.addView(dynamicAdView)



            adListener.onLoaded()
            if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdEventTrackingEnabled) {
                AdEvent(
                    "applovin_open_bidding",
                    "ad_success",
                    null,
                    null,
                    eventSource(),
                    hashCode()
                )
                    .let { sendEvent(it) }
            }
        }

        // Reports the failure without touching currentAd or the container, so a previously shown
        // ad stays visible.
        override fun onNativeAdLoadFailed(adUnit: String?, error: MaxError?) {
            super.onNativeAdLoadFailed(adUnit, error)

            trackEvent(
                context,
                adProfileModel,
                "ad_failed",
                "applovin_open_bidding",
                adProfileModel.adunitID ?: "",
                adProfileModel.profileTag
            )
            adListener.onError(error?.message ?: "Unknown")
            // Null fields print as text, e.g. an error with no code or message gives
            // "onAdFailedToLoad#null#null".
            AdRequests.sendAdEventBroadcast(context, "onAdFailedToLoad#${error?.code}#${error?.message}")

            if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdEventTrackingEnabled) {
                AdEvent(
                    "applovin_open_bidding",
                    "ad_failed",
                    error?.code,
                    error?.message,
                    eventSource(),
                    hashCode()
                )
                    .let { sendEvent(it) }
            }
        }


        // Runs the click handler first, then records and tracks the click, broadcasts it and, if
        // enabled, sends an ad_click event.
        override fun onNativeAdClicked(ad: MaxAd?) {
            super.onNativeAdClicked(ad)
            AdClickHandler.handleClick(CalldoradoApplication.getInstance(context))

            recordClick()
            trackClick(
                context,
                adProfileModel,
                "applovin_open_bidding",
                adProfileModel.adunitID ?: "",
                adProfileModel.profileTag
            )
            sendAdEventBroadcast(context, "applovin_open_bidding")
            if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdEventTrackingEnabled) {
                AdEvent(
                    "applovin_open_bidding",
                    "ad_click",
                    null,
                    null,
                    eventSource(),
                    hashCode()
                )
                    .let { sendEvent(it) }
            }
        }
    }

    /**
     * Chooses one of four layouts from the media aspect ratio, binds the ad's views into it and
     * sets the media holder's constraint ratio so the media keeps that shape.
     */
    private fun buildAdViewForRatio(mediaRatio: Float): MaxNativeAdView {
        // Rounds to three decimals, e.g. 1.33333 becomes 1333 thousandths, so 1.333; a failure in
        // rounding falls back to 0.
        val ratio = try {
            (mediaRatio * 1000.0).roundToInt() / 1000.0
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
        AdLog.log(BaseAdLoader.TAG, "getDynamicAdViewFromRation: rounded ratio = $ratio")


        // Ratios are checked widest band first: 1.333 takes the first layout, 1.0 the second, 0.5
        // the third, while 0 or anything above 1.4, such as 1.91, takes the default.
        val template = if (ratio in 1.201..1.4) {
            AdLog.log(BaseAdLoader.TAG, "getDynamicAdViewFromRation: template 1.3")
            R.layout.p
        } else if (ratio in 0.7..1.2) {
            AdLog.log(BaseAdLoader.TAG, "getDynamicAdViewFromRation: template 1")
            R.layout.o
        } else if (ratio in 0.001..0.699) {
            AdLog.log(BaseAdLoader.TAG, "getDynamicAdViewFromRation: template 0.5")
            R.layout.n
        } else {
            AdLog.log(BaseAdLoader.TAG, "getDynamicAdViewFromRation: template default, 1.91")
            R.layout.m
        }
        val id = R.id.X1
        val adView = MaxNativeAdView(
            MaxNativeAdViewBinder.Builder(template)
                .setOptionsContentViewGroupId(R.id.m)
                .setTitleTextViewId(R.id.m3)
                .setBodyTextViewId(R.id.A)
                .setAdvertiserTextViewId(R.id.n)
                .setIconImageViewId(R.id.u1)
                .setMediaContentViewGroupId(id)
                .setCallToActionButtonId(R.id.X0)
                .build(), context
        )
        // The media holder must sit in a ConstraintLayout for the ratio to apply; otherwise the
        // cast yields null and no ratio is set.
        val mediaContent = adView.findViewById<LinearLayout>(id)
        val params = mediaContent.layoutParams as? ConstraintLayout.LayoutParams
        params?.let {
            // Written as the rounded number in text, e.g. "1.333", which ConstraintLayout reads as
            // width over height.
            it.dimensionRatio = ratio.toString()
        }
        mediaContent.layoutParams = params
        return adView
    }

    private fun openApplovinSite(context: Context, view: View?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.applovin.com"))
            // Needed because the context may not be an Activity, and starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            // Failure to start an activity, e.g. when no browser is installed, is only logged.
            e.printStackTrace()
        }
    }

    override fun hasAdViews(): Boolean {
        return adContainer.childCount > 0
    }
}
