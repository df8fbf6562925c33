package com.calldorado.base.listeners;

import com.calldorado.base.loaders.AdLoader;

/**
 * Stand-in for the Calldorado ads-base ad event listener (the SDK is served by no registry): the
 * events a loader reports about its shown ad; each does nothing unless overridden.
 */
public abstract class AbstractListener {
    public void onAdClicked(AdLoader adLoader) {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }
}
