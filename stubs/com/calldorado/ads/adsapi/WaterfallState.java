package com.calldorado.ads.adsapi;

/** Stand-in for the Calldorado ads-api waterfall states (the SDK is served by no registry). */
public enum WaterfallState {
    NOT_STARTED,
    STARTED,
    RESUMED,
    PAUSED,
    SUCCESS,
    FAILED,
    ERROR,
    CANCELLED
}
