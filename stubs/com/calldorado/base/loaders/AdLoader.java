package com.calldorado.base.loaders;

import android.content.Context;

import com.calldorado.base.listeners.AbstractListener;
import com.calldorado.base.listeners.OnAdLoaderFinishedListener;
import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.views.CAdView;

/**
 * Stand-in for the Calldorado ads-base loader (the SDK is served by no registry): loads one ad for
 * one profile of a waterfall, reports the result to loaderListener and the shown ad's events to
 * listener. A loader that timed out is destroyed, so its late callbacks are dropped.
 */
public abstract class AdLoader {
    private final Context context;
    private final OnAdLoaderFinishedListener loaderListener;
    private final AdProfileModel adProfileModel;
    private AbstractListener listener;

    public AdLoader(Context context, OnAdLoaderFinishedListener loaderListener, AdProfileModel adProfileModel) {
        this.context = context;
        this.loaderListener = loaderListener;
        this.adProfileModel = adProfileModel;
    }

    public abstract void loadAd();

    public abstract void destroy();

    public abstract boolean isDestroyed();

    /** The view an ad request hands out, or null when no ad is loaded. */
    public abstract CAdView getAdView();

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context.getApplicationContext();
    }

    public OnAdLoaderFinishedListener getLoaderListener() {
        return loaderListener;
    }

    public AdProfileModel getAdProfileModel() {
        return adProfileModel;
    }

    public AbstractListener getListener() {
        return listener;
    }

    public void setListener(AbstractListener listener) {
        this.listener = listener;
    }

    public String getAdKey() {
        return adProfileModel.getAdUnit();
    }

    public String getProvider() {
        return adProfileModel.getProvider();
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    /** The name the DFP loaders use for getLogTag(). */
    public final String tag() {
        return getLogTag();
    }

    public void onTimeout() {
        destroy();
    }

    public boolean supportsRefresh() {
        return false;
    }

    public boolean isPreloadSupported() {
        return false;
    }

    /** Shows a full-screen ad; false when the loader has none to show. */
    public boolean show() {
        return false;
    }
}
