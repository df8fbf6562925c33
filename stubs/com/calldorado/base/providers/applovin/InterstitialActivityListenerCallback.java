package com.calldorado.base.providers.applovin;

/**
 * Stand-in for the Calldorado AppLovin module's interstitial callback (the SDK is served by no
 * registry), with the methods AppLovinInterstitialBiddingLoader implements.
 */
public interface InterstitialActivityListenerCallback {
    void onClicked(AppLovinInterstitialBiddingLoader interstitialLoader);

    void onClosed();
}
