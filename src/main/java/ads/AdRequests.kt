/*
 * Builds AdMob AdRequests for an AdProfileModel from the SDK configs, consent state and keyword
 * settings. It also sends ad lifecycle broadcasts that only this app's own receivers get.
 */
package ads

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.configs.Configs
import com.calldorado.stats.StatsReceiver
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

object AdRequests {

    fun buildAdRequest(
        context: Context,
        adProfileModel: AdProfileModel
    ): AdRequest {
        return AdRequest.Builder()
            .apply { applyAdRequestSettings(context, this, adProfileModel) }
            .build()
    }

    /**
     * Steps run in order: non-personalized stats, the consent extra, then keywords. An exception
     * at any step skips the remaining steps without being reported.
     */
    fun applyAdRequestSettings(
        context: Context,
        adRequestBuilder: AdRequest.Builder,
        adProfileModel: AdProfileModel
    ) {
        try {
            val configs: Configs = CalldoradoApplication.getInstance(context)!!.configs!!

            // Depends only on the personalization setting, not on the consent check below.
            if(configs.adConfig.isPersonalized.not())
                StatsReceiver.send(
                    context,
                    adProfileModel,
                    "ad_dfp_npa_requested",
                    adProfileModel.adUnitId
                )


            // The "npa" AdMob extra is added only when ads are enabled and consent has not been
            // given.
            if (CalldoradoApplication.getInstance(context)!!.isAdsEnabled() && !configs!!.consent.isConsentGiven()) {
                val extras = Bundle()
                extras.putString("npa", "1")
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }

            // Refreshed first so the keyword value read next reflects the current config.
            ConfigHelper.refresh(context)
            val locationString = ConfigHelper.getAllInOneValue(context)
            if (locationString != null && locationString.isNotEmpty()) {
                // Split on commas without trimming: "a,b" gives "a" and "b", while "a, b" gives
                // "a" and " b".
                val keywords: Array<String> = locationString.split(",".toRegex()).toTypedArray()
                for (keyword: String in keywords) {
                    adRequestBuilder.addKeyword(keyword)
                }
            }
        } catch (e: Exception) {
        }
    }


    fun sendAdEventBroadcast(
        context: Context, adEvent: String
    ) {
        val intent = Intent()
        // Limiting the intent to this package keeps other apps from receiving it.
        intent.setPackage(context.packageName)
        intent.action = "com.sdk.event.ad"

        // Carries values such as "onAdLoaded" or "onAdFailedToLoad#<code>#<responseInfo>" from
        // AdLoaderListener.
        intent.putExtra("adEvent", adEvent)
        context.sendBroadcast(intent)
    }
}
