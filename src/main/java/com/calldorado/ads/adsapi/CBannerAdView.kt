/*
 * Wraps the view that a BannerLoader supplies into a RelativeLayout that CAdView can show.
 * createAdView hands off to createBannerView, which takes the banner off any earlier parent, sizes
 * it full width and centers it. It then adds the banner to the wrapper and registers the wrapper
 * with viewTracker and adHolderListener when they are set. A null banner yields null, while an
 * exception yields the wrapper, possibly empty.
 */
package com.calldorado.ads.adsapi

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.calldorado.base.loaders.AdLoader
import com.calldorado.base.loaders.BannerLoader
import com.calldorado.base.logging.CLog
import com.calldorado.base.views.CAdView

class CBannerAdView(context: Context, adLoader: AdLoader) : CAdView(context, adLoader) {

    override fun createAdView(): ViewGroup? {
        return createBannerView()
    }

    fun createBannerView(): ViewGroup? {
        val rl = RelativeLayout(context)
        try {
            val bannerView: View?
            val lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            lp.addRule(RelativeLayout.CENTER_IN_PARENT)

            // The cast throws for a loader that is not a BannerLoader; the catch below then logs
            // it and returns the empty layout instead of null.
            val bannerLoader = adLoader as BannerLoader
            bannerView = bannerLoader.getBannerView()

            if (bannerView != null) {

                // A View can have only one parent, so addView would throw if the banner is still
                // attached from an earlier wrap.
                if (bannerView.parent != null) {
                    (bannerView.parent as ViewGroup).removeView(bannerView)
                }

                bannerView.layoutParams = lp
                rl.addView(bannerView)

                viewTracker?.trackView(rl)
                adHolderListener?.attach(rl)
            } else {
                CLog.error("CAdView", "Banner Ad View is null")
                return null
            }
        } catch (e: Exception) {
            CLog.log("AdProfilesRepository", "getBannerView Exception " + e.message)
        }
        return rl
    }

}
