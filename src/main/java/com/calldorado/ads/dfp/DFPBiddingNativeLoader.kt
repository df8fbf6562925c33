/*
 * Loads a unified native ad and presents it in a fixed LinearLayout container, which getBannerView
 * always returns. loadAd builds an ad loader with the unit ID (a test unit in test mode), a
 * DfpBiddingNativeLoadedListener and a DfpAdListener, both given this loader, and asks for
 * landscape media with AdChoices at the top left. When onNativeAdLoaded is called, it keeps the
 * newest ad, releases the previous one, and has buildNativeLayout inflate a fresh layout, bind the
 * ad's assets and swap that layout into the container.
 */
package com.calldorado.ads.dfp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.calldorado.base.AdsUtils
import com.calldorado.base.listeners.OnAdLoaderFinishedListener
import com.calldorado.base.loaders.BannerLoader
import com.calldorado.base.logging.CLog
import com.calldorado.base.models.AdProfileModel
import com.zenrelix.call.blocker.caller.id.callmaster.R
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * BannerLoader class for loading a UnifiedNativeAd.
 */
class DFPBiddingNativeLoader(context: Context, listener: OnAdLoaderFinishedListener,
                             adProfileModel: AdProfileModel
) : BannerLoader(context, listener, adProfileModel) {

    /**
     * Container that this loaders' views will be added to
     */
    private val container: LinearLayout = LinearLayout(context)
    /**
     * Null until the forUnifiedNativeAd callback runs; buildNativeLayout reads it through safe calls.
     */
    private var nativeAd: UnifiedNativeAd? = null

    private val testAdUnitId = "/6499/example/native"
    private var destroyed = false

    override fun destroy() {
        destroyed = true
        // nativeAd is read when the block runs on the main thread, so an ad stored before then is
        // the one destroyed.
        CoroutineScope(Dispatchers.Main).launch {
            nativeAd?.destroy()
        }
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    override fun loadAd() {
        destroyed = false
        val adUnit = if (AdsUtils.instance.isTestMode()) testAdUnitId else adProfileModel.adUnit
        val builder = AdLoader.Builder(getAppContext(), adUnit)

        // A native ad that arrives after destroy() is released right away
        builder.forUnifiedNativeAd(DfpBiddingNativeLoadedListener(this))
        builder.withAdListener(DfpAdListener(getAppContext(), this))

        val adOptions = NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .build()

        builder.withNativeAdOptions(adOptions)

        val dfpAdLoader = builder.build()
        // A plain request, unlike the bidding banner, which builds its request with
        // UtilsKt.createAdRequest.
        val dfpAdRequest = PublisherAdRequest.Builder().build()
        dfpAdLoader.loadAd(dfpAdRequest)

    }

    fun onNativeAdLoaded(nativeAd: UnifiedNativeAd) {
        if (destroyed) {
            nativeAd.destroy()
            return
        }
        // Identity check: if the same ad is delivered again, it must not be destroyed just before
        // being stored and rendered.
        if (this.nativeAd !== nativeAd) this.nativeAd?.destroy()
        this.nativeAd = nativeAd
        buildNativeLayout()
    }

    override fun supportsRefresh(): Boolean {
        return false
    }

    companion object

    fun buildNativeLayout() {
        // Inflated without a parent and anew on each call, so the asset views from a previous ad
        // are dropped with their layout.
        val layout = LayoutInflater.from(getAppContext()).inflate(R.layout.dfp_native_ad, null, false)
        val adView = layout.findViewById<UnifiedNativeAdView>(R.id.native_ad_view)
        val headLineView = layout.findViewById<TextView>(R.id.ad_headline)
        headLineView.text = nativeAd?.headline
        adView.headlineView = headLineView

        val advertiser = layout.findViewById<TextView>(R.id.ad_advertiser)
        // An advertiser that is null or empty hides the field and leaves advertiserView unset, so
        // no blank view is registered with the ad.
        if (nativeAd?.advertiser != null && nativeAd?.advertiser!!.isNotEmpty()) {
            advertiser.text = nativeAd?.advertiser
            adView.advertiserView = advertiser
        } else {
            advertiser.visibility = View.GONE
        }

        val body = layout.findViewById<TextView>(R.id.ad_body)
        body.text = nativeAd?.body
        adView.bodyView = body

        val cta = layout.findViewById<Button>(R.id.ad_call_to_action)
        cta.text = nativeAd?.callToAction
        adView.callToActionView = cta

        val mediaView = layout.findViewById<MediaView>(R.id.ad_media)

        // Without media content the MediaView is hidden and not registered; otherwise it shows the
        // ad's media.
        if (nativeAd?.mediaContent != null) {
            mediaView.setMediaContent(nativeAd?.mediaContent!!)
            adView.mediaView = mediaView
        } else {
            mediaView.visibility = View.GONE
        }
        // Hides the dfp_layout section only when responseInfo names the AdMob mediation adapter;
        // any other or missing adapter name keeps it visible.
        if (nativeAd?.responseInfo?.mediationAdapterClassName == "com.google.ads.mediation.admob.AdMobAdapter") {
            CLog.log(tag(), "buildNativeLayout: DFP layout")
            layout.findViewById<View>(R.id.dfp_layout).visibility = View.GONE
        }


        // Called after every asset view is assigned, because the native ad view registers the
        // assets it holds when the ad is set.
        nativeAd?.let {
            adView.setNativeAd(it)
        }

        // Clearing first keeps at most one ad layout in the container when a newer ad replaces the
        // old one.
        container.removeAllViews()
        // For a view inflated without a parent, rootView is the view itself, so this adds the
        // inflated layout.
        container.addView(layout.rootView)
    }

    override fun getBannerView(): LinearLayout? {
        return container
    }

    fun getNativeAd(): UnifiedNativeAd? {
        return nativeAd
    }

}
