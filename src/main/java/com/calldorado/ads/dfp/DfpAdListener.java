/*
 * Relays Google Mobile Ads events for one AdLoader to that loader's listeners, logging each
 * callback through CLog. Load success and failure go to the loader listener, while clicks and
 * impressions go to the ad listener when one is set. Each callback that calls into the loader
 * wraps the call in a try block and prints any exception instead of throwing it. The adClosed flag
 * ties the callbacks together: onAdClosed sets it, onAdImpression clears it, and onAdOpened
 * reports a click only while it is clear.
 */
package com.calldorado.ads.dfp;

import android.content.Context;

import com.calldorado.base.listeners.AbstractListener;
import com.calldorado.base.loaders.AdLoader;
import com.calldorado.base.logging.CLog;
import com.calldorado.base.models.CalldoradoAdsError;
import com.google.android.gms.ads.AdListener;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DfpAdListener extends AdListener {
    public static final Companion companion = new Companion(null);
    /**
     * Starts false, so an open before any impression or close still counts as a click.
     */
    public boolean adClosed;
    public Context context;
    public AdLoader loader;

    public DfpAdListener(Context context, AdLoader loader) {
        this.context = context;
        this.loader = loader;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onAdClicked() {
        CLog.log("7.0_DfpAdListener", "onAdClicked");
        // Clicks are dropped while loader.isDestroyed() is true.
        try {
            if (loader.isDestroyed()) {
                return;
            }
            AbstractListener it = this.loader.getListener();
            if (it != null) {
                it.onAdClicked(loader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed() {
        CLog.log("7.0_DfpAdListener", "onAdClosed");
        this.adClosed = true;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        CLog.log("7.0_DfpAdListener", "onAdFailedToLoad");
        try {
            if (loader.isDestroyed()) {
                return;
            }
            // The loader gets one error built from the code. It is tagged "dfp" with the profile's
            // ad unit.
            this.loader.getLoaderListener().onAdLoaderFailed(this.loader, new CalldoradoAdsError(Integer.valueOf(errorCode), String.valueOf(errorCode), "dfp", "dfp", this.loader.getAdProfileModel().getAdUnit()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdOpened() {
        CLog.log("7.0_DfpAdListener", "onAdOpened");
        try {
            if (loader.isDestroyed()) {
                return;
            }
            // An open with no close since the last impression is reported as a click through
            // onAdClicked, which checks isDestroyed again and catches its own exceptions.
            if (!this.adClosed) {
                onAdClicked();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdImpression() {
        CLog.log("7.0_DfpAdListener", "onAdImpression");
        try {
            // Unlike the other callbacks, impressions skip the isDestroyed() check. Each impression
            // lets onAdOpened report clicks again.
            this.adClosed = false;
            AbstractListener it = this.loader.getListener();
            if (it != null) {
                it.onAdImpression();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded() {
        CLog.log("7.0_DfpAdListener", "onAdLoaded");
        try {
            if (loader.isDestroyed()) {
                return;
            }
            // A successful load is reported with an empty string as the second argument.
            this.loader.getLoaderListener().onAdLoaderSuccess(this.loader, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
