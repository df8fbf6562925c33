package com.calldorado.ads.dfp;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Passes each loaded native ad, together with its loader, to DFPBiddingNativeLoader's static
 * handler.
 */
public final class DfpBiddingNativeLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    public final DFPBiddingNativeLoader loader;

    public DfpBiddingNativeLoadedListener(DFPBiddingNativeLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        DFPBiddingNativeLoader.onNativeAdLoaded(this.loader, nativeAd);
    }
}
