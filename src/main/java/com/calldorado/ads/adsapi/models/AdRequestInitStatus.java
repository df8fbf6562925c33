/*
 * Statuses an AdRequest can carry; each constant is given an integer code that the constructor
 * does not store.
 */
package com.calldorado.ads.adsapi.models;

public enum AdRequestInitStatus {
    REQUEST_ERROR(-3) {},
    WATERFALL_NO_NETWORK(-2) {},
    WATERFALL_NO_CONFIG(-1) {},
    UN_INITIALIZED(0) {},
    AD_AVAILABLE(1) {},
    CACHED_AD_AVAILABLE(2) {},
    WATERFALL_RUNNING(3) {},
    WATERFALL_STARTED(4) {};


    AdRequestInitStatus(int value) {
    }

    /**
     * Returns a new array in declaration order on each call, so changing it affects no other
     * caller.
     */
    public static AdRequestInitStatus[] getAllStatuses() {
        return new AdRequestInitStatus[]{REQUEST_ERROR, WATERFALL_NO_NETWORK,
                WATERFALL_NO_CONFIG, UN_INITIALIZED, AD_AVAILABLE, CACHED_AD_AVAILABLE,
                WATERFALL_RUNNING, WATERFALL_STARTED};
    }
}
