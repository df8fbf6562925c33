package com.calldorado.base;

/** Stand-in for the Calldorado ads-base visibility callback (the SDK is served by no registry). */
public interface OnSeenInterface {
    void onDisplayed();

    void onResumed();

    void onViewed(long seenTime);
}
