/*
 * Loads a native ad through the Google Mobile Ads AdLoader and renders it into a LinearLayout that
 * the host gets as the container view. requestAd checks the fill rule and then calls loadAd. When
 * an ad arrives, setNativeAd replaces the previous one and displayNativeAd inflates a data-bound
 * layout, fills and registers its asset views and swaps it into parentLayout. The destroyed flag
 * causes ads that arrive late to be destroyed rather than shown.
 */
package ads

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.graphics.ColorUtils
import androidx.databinding.DataBindingUtil

import com.calldorado.CalldoradoApplication
import com.calldorado.ad.BaseAdLoader
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.android.R
import com.calldorado.android.databinding.CdoNativeAdLayout2Binding
import com.calldorado.util.CustomizationUtil
import com.calldorado.util.ViewUtil
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class DfpNativeAdLoader(
    context: Context,
    adProfileModel: AdProfileModel
) : BaseAdLoader(context, adProfileModel) {

    private var nativeAd: NativeAd? = null
    /**
     * Created once at construction and returned by getContainerView even before any ad arrives;
     * each display replaces its children.
     */
    private val parentLayout: LinearLayout = LinearLayout(context)
    private var destroyed = false

    fun loadAd() {
        AdLog.d("BiddingAdLoader", "load: started")

        // When test ads are enabled for the profile, a fixed ad unit ID replaces the profile's
        // own.
        val adUnitId = if (adProfileModel.isTestAdsEnabled(context)) {
            "ca-app-pub-3940256099942544/2247696110"
        } else {
            adProfileModel.adunitID
        }

        val adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd { nativeAd ->
                if (isDestroyed()) {
                    nativeAd.destroy()
                    return@forNativeAd
                }
                this@DfpNativeAdLoader.setNativeAd(nativeAd)
                displayNativeAd()
            }
            .withAdListener(AdLoaderListener(context, this))
            .withNativeAdOptions(
                NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                    .build()
            )
            .build()

        // Exceptions thrown while starting the request are only logged; no failure reaches
        // adLoadListener from here.
        try {
            AdLog.d("BiddingAdLoader", "LOADE NOW")
            adLoader.loadAd(AdRequests.buildAdRequest(context, adProfileModel))

        } catch (ex: Exception) {
            AdLog.d("BiddingAdLoader", "load: Error occurred while trying to load")
        }
    }

    fun setNativeAd(nativeAd: NativeAd) {
        // The identity check keeps a repeated set of the same ad from destroying the ad it is
        // about to keep.
        if (this.nativeAd !== nativeAd) this.nativeAd?.destroy()
        this.nativeAd = nativeAd
    }

    private fun displayNativeAd() {
        AdLog.d("BiddingAdLoader", "displayNativeAd: parent = $parentLayout, native = $nativeAd, provider = ${nativeAd?.responseInfo?.mediationAdapterClassName}")

        val inflater =
            parentLayout.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val binding = DataBindingUtil.inflate<CdoNativeAdLayout2Binding>(
            inflater, R.layout.cdo_native_ad_layout_2, null, false
        )

        val configs = CalldoradoApplication.getInstance(context)?.colorCustomization
        // The accent color falls back to black without color customization. A black background has
        // contrast 21 against white, so text is white; a white background gives 1.0, so text is
        // black. calculateContrast rejects a translucent background, so the color must be opaque.
        val backgroundColor = configs?.getAccentColor(context) ?: Color.BLACK
        // White text only when it contrasts enough with the accent color
        val textColor = if (ColorUtils.calculateContrast(Color.WHITE, backgroundColor) > 1.5) Color.WHITE else Color.BLACK

        binding.nativeTemplate1TitleTv.text = nativeAd?.headline
        // Each asset view is assigned to the NativeAdView root so the SDK ties it to the ad.
        binding.nativeTemplateRoot.headlineView = binding.nativeTemplate1TitleTv

        val nativeAdvertiser = nativeAd?.advertiser
        // Without an advertiser name, the sponsored label is hidden and not registered.
        if (!nativeAdvertiser.isNullOrEmpty()) {
            binding.nativeTemplate1SponsoredTv.text = nativeAd?.advertiser
            binding.nativeTemplateRoot.advertiserView = binding.nativeTemplate1SponsoredTv
        } else {
            binding.nativeTemplate1SponsoredTv.visibility = View.GONE
        }

        binding.nativeTemplate1BodyTv.text = nativeAd?.body
        binding.nativeTemplateRoot.bodyView = binding.nativeTemplate1BodyTv

        binding.nativeTemplate1CtaBtn.text = nativeAd?.callToAction

        binding.nativeTemplate1CtaBtn.setTextColor(textColor)
        binding.nativeTemplate1CtaBtn.background = createStateDrawable(
            backgroundColor,
            CustomizationUtil.adjustColor(backgroundColor, 0.7f)
        )
        binding.nativeTemplateRoot.callToActionView = binding.nativeTemplate1CtaBtn

        nativeAd?.mediaContent?.let {
            with(binding.nativeTemplate1Media) {
                mediaContent = it
            }
            binding.nativeTemplateRoot.mediaView = binding.nativeTemplate1Media
        }

        ViewUtil.setDrawableColor(binding.nativeTemplateDfpAttributionTv.background, backgroundColor)
        binding.nativeTemplateDfpAttributionTv.setTextColor(textColor)

        // The top spacer is hidden only when the mediation adapter class name is exactly
        // AdMobAdapter's.
        val isDfp = nativeAd?.responseInfo?.mediationAdapterClassName == "com.google.ads.mediation.admob.AdMobAdapter"

        if (isDfp) {
            AdLog.d("BiddingAdLoader", "buildNativeLayout: DFP layout")
            binding.nativeTemplateTopSpaceView.visibility = View.GONE
        }

        nativeAd?.let {
            binding.nativeTemplateRoot.setNativeAd(it)
        }

        // Clearing first keeps exactly one rendered ad in the container.
        parentLayout.removeAllViews()
        parentLayout.addView(binding.root)
    }

    override fun requestAd(context: Context?) {
        if (!adProfileModel.isFillAllowed()) {
            adLoadListener.onFailed("Force no fill")
            return
        }
        loadAd()
        // "ad_requested" is sent right after the request starts, and it uses the profile's
        // hashCode rather than the loader's.
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isAdStatsEnabled()) {
            val adStats =
                AdStats("dfp_open_bidding", "ad_requested", null, null, adProfileModel.adunitID, adProfileModel.hashCode())
            sendAdStatsBroadcast(adStats)
        }
    }

    override fun isAvailable(): Boolean {
        return true
    }

    override fun getContainerView(): ViewGroup {
        return parentLayout
    }

    /**
     * The flag is set before the current ad is destroyed, so the callback in loadAd drops any
     * later ad.
     */
    override fun destroy() {
        destroyed = true
        nativeAd?.destroy()
    }

    private fun createStateDrawable(normalColor: Int, pressedColor: Int): StateListDrawable {
        val drawable = StateListDrawable()
        // The pressed state is added first because StateListDrawable uses the first match, and the
        // empty state set that follows matches every state.
        drawable.addState(
            intArrayOf(android.R.attr.state_pressed),
            ColorDrawable(pressedColor)
        )
        drawable.addState(
            IntArray(0),
            ColorDrawable(normalColor)
        )
        return drawable
    }

    fun isDestroyed(): Boolean {
        return destroyed
    }

    companion object
}
