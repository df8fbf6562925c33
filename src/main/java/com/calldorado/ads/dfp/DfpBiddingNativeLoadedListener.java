package com.calldorado.ads.dfp;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Passes each loaded native ad, together with its loader, to DFPBiddingNativeLoader's
 * handler.
 */
public final class DfpBiddingNativeLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final DFPBiddingNativeLoader loader;

    public DfpBiddingNativeLoadedListener(DFPBiddingNativeLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        this.loader.onNativeAdLoaded(nativeAd);
    }
}
