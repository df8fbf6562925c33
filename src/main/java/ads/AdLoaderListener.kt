/*
 * Forwards Google Mobile Ads listener callbacks to an AdLoader. Each callback logs, reports stats
 * through the loader, sends an in-package broadcast through AdRequests.sendAdEventBroadcast and,
 * when event tracking is on in the ad config, sends an AdEvent tagged "dfp_open_bidding". Load
 * results reach loader.callback, and failures also set an error on the loader. The adClosed flag
 * links the callbacks: onAdClosed sets it, onAdImpression clears it, and while it is set the
 * guarded click, open and close reporting is skipped, though tracking events still go out. Most
 * paths dereference loader.profile with !!, so it must be non-null before any callback arrives.
 */
package ads

import android.content.Context
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdLoader
import com.calldorado.ad.AdLoadResult.AdLoaderError
import com.calldorado.util.IntentUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdLoaderListener(
    private var context: Context,
    private var loader: AdLoader
) : AdListener() {

    // Set once the ad is closed; click/open reporting is skipped until the next impression.
    private var adClosed = false
    private val logTag = AdLoaderListener::class.simpleName

    /**
     * Also called from onAdOpened, so one opening reports the click stats, the provider
     * notification and the "onAdClicked" broadcast as well.
     */
    override fun onAdClicked() {
        if (!adClosed) {
            AdLog.log(
                loader.javaClass.simpleName,
                "onAdClicked  " + Thread.currentThread()
            )


            loader.sendStats(
                context,
                loader.profile,
                "ad_clicked", "dfp_open_bidding",
                loader.profile?.providerName ?: "", loader.profile!!.adUnitId
            )

            loader.notifyProvider(
                context,
                "dfp_open_bidding"
            )
            AdRequests.sendAdEventBroadcast(context, "onAdClicked")
        }

        // Sits outside the adClosed guard, so the tracking event is sent even when click reporting
        // is skipped.
        if (CalldoradoApplication.getInstance(context).configs!!.adConfig.isEventTracking) {
            val adEvent = AdEvent(
                "dfp_open_bidding",
                "ad_click", null,
                null, loader.logTag, loader.hashCode()
            )
            loader.sendEvent(adEvent)
        }
    }

    override fun onAdClosed() {
        if (!adClosed) {
            AdLog.log(
                loader.javaClass.simpleName,
                "onAdClosed  " + Thread.currentThread()
            )

            loader.sendStats(
                context,
                loader.profile,
                "ad_closed", "dfp_open_bidding",
                loader.profile?.providerName ?: "", loader.profile!!.adUnitId
            )
            AdRequests.sendAdEventBroadcast(context, "onAdClosed")
        }

        if (CalldoradoApplication.getInstance(context).configs!!.adConfig.isEventTracking) {

            val adEvent = AdEvent(
                "dfp_open_bidding",
                "ad_closed", null,
                null, loader.logTag, loader.hashCode()
            )
            loader.sendEvent(adEvent)
        }
        // Set only after the guarded block, so the first close is still reported. Further closes
        // before a new impression send only the tracking event.
        adClosed = true
    }

    /**
     * Not guarded by adClosed: every failure is reported and passed to the callback.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        AdLog.log(
            loader.javaClass.simpleName,
            "onAdFailedToLoad: " + adError.message
        )

        // responseInfo and adapterResponses may be null, and the safe calls then skip the
        // per-adapter lines.
        adError.responseInfo?.adapterResponses?.forEach {
            AdLog.log(getAdLoader().javaClass.simpleName,
                "onAdFailedToLoad: Adapter = ${it.adapterClassName}, error = ${it.adError?.message}"
            )
        }



        // A code equal to the Audience Network NO_FILL code becomes ERROR_NO_FILL. Any other code
        // becomes ERROR_GENERIC and also sends the waterfall stats and the crashlytics broadcast.
        if (com.facebook.ads.AdError.NO_FILL.errorCode == adError.code) {
            loader.setError(AdLoaderError.ERROR_NO_FILL)

        } else {
            loader.setError(AdLoaderError.ERROR_GENERIC)

            loader.sendStats(
                context,
                loader.profile,
                "waterfall_nofill_error",
                loader.profile!!.adUnitId
            )

            IntentUtil.sendBroadcast(
                context, "waterfall_nofill_error",
                IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                loader.profile?.providerName ?: ""

            )
        }
        // Sent on both branches, after the branch-specific reporting.
        loader.sendStats(
            context,
            loader.profile,
            "ad_failed", "dfp_open_bidding",
            loader.profile?.providerName ?: "", loader.profile!!.adUnitId
        )

        AdRequests.sendAdEventBroadcast(
            context,
            "onAdFailedToLoad#${adError.code}#${adError.responseInfo}"
        )

        // Runs after all stats and broadcasts, so listeners of the callback see them already sent.
        loader.callback.onAdFailed(adError.message)

        if (CalldoradoApplication.getInstance(context).configs!!.adConfig.isEventTracking) {
            val adEvent = AdEvent(
                "dfp_open_bidding",
                "ad_failed", adError.code,
                adError.message, loader.logTag, loader.hashCode()
            )
            loader.sendEvent(adEvent)
        }
    }

    override fun onAdImpression() {
        AdLog.log(
            loader.javaClass.simpleName,
            "onAdImpression  " + Thread.currentThread() + loader.profile!!.description
        )

        AdRequests.sendAdEventBroadcast(context, "onAdImpression")
        // Re-enables guarded reporting for the ad just shown. For example, close, impression,
        // click sends ad_clicked again.
        adClosed = false

        if (CalldoradoApplication.getInstance(context).configs!!.adConfig.isEventTracking) {
            val adEvent = AdEvent(
                "dfp_open_bidding",
                "ad_impression", null,
                null, loader.logTag, loader.hashCode()
            )
            loader.sendEvent(adEvent)
        }
    }

    override fun onAdLoaded() {
        // For a BannerAdLoader the container is cast to AdView, so its container must be an AdView
        // or the cast throws.
        if (loader is BannerAdLoader) {
            AdLog.log(
                loader.javaClass.simpleName,
                "onAdLoded: " + (loader.getAdContainer() as AdView).responseInfo?.mediationAdapterClassName
            )
        }
        AdLog.log(
            loader.javaClass.simpleName,
            "onAdLoaded: "
        )
        loader.sendStats(
            context,
            loader.profile,
            "ad_loaded",
            "dfp_open_bidding",
            loader.profile?.providerName ?: "", loader.profile!!.adUnitId
        )

        AdRequests.sendAdEventBroadcast(context, "onAdLoaded")
        loader.callback.onLoaded()

        if (CalldoradoApplication.getInstance(context).configs!!.adConfig.isEventTracking) {
            val adEvent = AdEvent(
                "dfp_open_bidding",
                "ad_success", null,
                null, loader.logTag, loader.hashCode()
            )
            loader.sendEvent(adEvent)
        }
    }

    override fun onAdOpened() {
        if (!adClosed) {
            AdLog.log(
                loader.javaClass.simpleName,
                "onAdOpened  " + Thread.currentThread()
            )

            AdRequests.sendAdEventBroadcast(context, "onAdOpened")

            // adClosed is false here, so onAdClicked runs its guarded block. With tracking on, one
            // opening yields both ad_click and ad_opened events.
            onAdClicked()
        }
        if (CalldoradoApplication.getInstance(context).configs!!.adConfig.isEventTracking) {
            val adEvent = AdEvent(
                "dfp_open_bidding",
                "ad_opened", null,
                null, loader.logTag, loader.hashCode()
            )
            loader.sendEvent(adEvent)
        }
    }

    fun getAdLoader(): AdLoader = loader
}
