/*
 * Loads a 300 by 250 dp MREC ad through the AppLovin MAX SDK and passes each lifecycle callback on
 * to the host ad framework. requestAd moves onto the main thread and asks ApplovinInitializer to
 * make sure the SDK is ready. loadBanner then creates the MaxAdView, registers this object as its
 * listener and starts the load. The MaxAdViewAdListener methods tell adLoadListener, record
 * tracking events, send event broadcasts and, when ad stats are enabled, send an AdStats record.
 * bannerView is the only state, and it also serves as the container view.
 */
package ads

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdClickHandler
import com.calldorado.ad.BaseAdLoader
import com.calldorado.ad.data_models.AdProfileModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers

/**
 * Every AdStats record below uses the label "applovin_open_bidding" and this loader's hashCode, so
 * stats from one loader instance can be grouped.
 */
class ApplovinBannerLoader(
    context: Context,
    adProfileModel: AdProfileModel
) : BaseAdLoader(
    context,
    adProfileModel
), MaxAdViewAdListener {

    /**
     * Null until loadBanner creates it. It stays set even if the load later fails, so isAvailable
     * turns true as soon as the view exists, not when an ad arrives.
     */
    private var bannerView: MaxAdView? = null

    private fun loadBanner(context: Context) {
        // An empty ad unit ID fails before any view is built, which leaves bannerView null and
        // isAvailable false.
        if (adProfileModel.adunitID.isEmpty()) {
            adLoadListener.onFailed("No ad unit ID for ApplovinBannerLoader")
            return
        }

        bannerView = MaxAdView(adProfileModel.adunitID, MaxAdFormat.MREC, context)
        bannerView?.setListener(this)

        // Sizes are given in dp and converted for the current screen; at a density of 2.0 the view
        // is laid out at about 600 by 500 pixels.
        val widthPx = AppLovinSdkUtils.dpToPx(context, 300)
        val heightPx = AppLovinSdkUtils.dpToPx(context, 250)

        bannerView?.layoutParams = FrameLayout.LayoutParams(widthPx, heightPx)

        bannerView?.loadAd() ?: adLoadListener.onFailed("Error occurred.")
    }

    override fun requestAd(context: Context) {
        // loadBanner builds a view, so it runs on the main thread. Launching on Dispatchers.Main
        // covers an already initialized SDK, where the block runs at once, and the initializer
        // switches to the main thread otherwise.
        CoroutineScope(Dispatchers.Main).launch {
            ApplovinInitializer.initializeApplovin(context) {
                loadBanner(context)
            }
        }
    }

    override fun getContainerView(): ViewGroup? {
        return bannerView
    }

    override fun isAvailable(): Boolean {
        return bannerView != null
    }

    override fun onAdLoaded(ad: MaxAd?) {
        adLoadListener?.onSuccess()

        trackAdEvent(context, adProfileModel, "ad_loaded", "applovin_open_bidding", adProfileModel?.adunitID, adProfileModel?.trackingTag ?: "")
        AdRequests.sendAdEventBroadcast(context, "onAdLoaded")
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdStatsEnabled()) {
            // The ad unit comes from the loaded ad and falls back to getDefaultAdUnitId when the
            // callback passes a null ad; the later callbacks use the same fallback.
            val adStats =
                AdStats(
                    "applovin_open_bidding",
                    "ad_success",
                    null,
                    null,
                    ad?.adUnitId ?: getDefaultAdUnitId(),
                    hashCode()
                )
            sendAdStatsBroadcast(adStats)
        }
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        adLoadListener.onFailed(error?.message)

        trackAdEvent(context, adProfileModel, "ad_failed", "applovin_open_bidding", adProfileModel?.adunitID ?: "", adProfileModel?.trackingTag)
        // The code and message follow '#' separators: code 3 with message "timeout" gives
        // "onAdFailedToLoad#3#timeout", and a null error gives "onAdFailedToLoad#null#null".
        AdRequests.sendAdEventBroadcast(context, "onAdFailedToLoad#${error?.code}#${error?.message}")
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdStatsEnabled()) {
            // This record carries the error code and message and uses the callback's ad unit ID,
            // which may be null.
            val adStats =
                AdStats(
                    "applovin_open_bidding",
                    "ad_failed",
                    error?.code,
                    error?.message,
                    adUnitId,
                    hashCode()
                )
            sendAdStatsBroadcast(adStats)
        }
    }

    override fun onAdClicked(ad: MaxAd?) {
        AdClickHandler.handleClick(CalldoradoApplication.getInstance(context))
        notifyAdClicked()
        trackAdClick(context, adProfileModel, "applovin_open_bidding", adProfileModel?.adunitID ?: "", adProfileModel?.trackingTag)
        reportClick(context, "applovin_open_bidding")
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdStatsEnabled()) {
            val adStats =
                AdStats(
                    "applovin_open_bidding",
                    "ad_click",
                    null,
                    null,
                    ad?.adUnitId ?: getDefaultAdUnitId(),
                    hashCode()
                )
            sendAdStatsBroadcast(adStats)
        }
    }

    override fun onAdExpanded(ad: MaxAd?) {
        // An expanded banner is broadcast as "onAdOpened" and recorded as "ad_opened".
        AdRequests.sendAdEventBroadcast(context, "onAdOpened")
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdStatsEnabled()) {
            val adStats =
                AdStats(
                    "applovin_open_bidding",
                    "ad_opened",
                    null,
                    null,
                    ad?.adUnitId ?: getDefaultAdUnitId(),
                    hashCode()
                )
            sendAdStatsBroadcast(adStats)
        }
    }

    override fun onAdCollapsed(ad: MaxAd?) {
        // A collapse is only recorded in stats, as "ad_closed"; no broadcast is sent.
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdStatsEnabled()) {
            val adStats =
                AdStats(
                    "applovin_open_bidding",
                    "ad_closed",
                    null,
                    null,
                    ad?.adUnitId ?: getDefaultAdUnitId(),
                    hashCode()
                )
            sendAdStatsBroadcast(adStats)
        }
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdStatsEnabled()) {
            val adStats =
                AdStats(
                    "applovin_open_bidding",
                    "ad_impression",
                    null,
                    null,
                    ad?.adUnitId ?: getDefaultAdUnitId(),
                    hashCode()
                )
            sendAdStatsBroadcast(adStats)
        }
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        // The error code and message stay null here, so only "ad_impression_failed" and the ad
        // unit tell this record apart.
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdStatsEnabled()) {
            val adStats =
                AdStats(
                    "applovin_open_bidding",
                    "ad_impression_failed",
                    null,
                    null,
                    ad?.adUnitId ?: getDefaultAdUnitId(),
                    hashCode()
                )
            sendAdStatsBroadcast(adStats)
        }
    }

    override fun onAdHidden(ad: MaxAd?) {
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdStatsEnabled()) {
            val adStats =
                AdStats(
                    "applovin_open_bidding",
                    "ad_hidden",
                    null,
                    null,
                    ad?.adUnitId ?: getDefaultAdUnitId(),
                    hashCode()
                )
            sendAdStatsBroadcast(adStats)
        }
    }
}
