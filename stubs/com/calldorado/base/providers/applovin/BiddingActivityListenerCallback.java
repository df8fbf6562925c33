package com.calldorado.base.providers.applovin;

/**
 * Stand-in for the Calldorado AppLovin module's rewarded-ad callback (the SDK is served by no
 * registry), with the methods AppLovinRewardedBiddingLoader implements.
 */
public interface BiddingActivityListenerCallback {
    void onClicked(AppLovinRewardedBiddingLoader loader);

    void onClosed();
}
