package com.calldorado.base.loaders;

import android.content.Context;
import android.view.ViewGroup;

import com.calldorado.ads.adsapi.CBannerAdView;
import com.calldorado.base.listeners.OnAdLoaderFinishedListener;
import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.views.CAdView;

/**
 * Stand-in for the Calldorado ads-base loader of ads shown in a view (the SDK is served by no
 * registry): wraps the provider's view in one CBannerAdView once there is one.
 */
public abstract class BannerLoader extends AdLoader {
    private CAdView adView;

    public BannerLoader(Context context, OnAdLoaderFinishedListener loaderListener, AdProfileModel adProfileModel) {
        super(context, loaderListener, adProfileModel);
    }

    /** The provider's view with the loaded ad, or null when it has none. */
    public abstract ViewGroup getBannerView();

    @Override
    public CAdView getAdView() {
        if (adView == null && getBannerView() != null) {
            adView = new CBannerAdView(getContext(), this);
        }
        return adView;
    }
}
