package com.calldorado.ads.adsapi;

/** Stand-in for the Calldorado ads-api states of one ad load (the SDK is served by no registry). */
public enum AdloadingState {
    NOT_STARTED,
    REQUESTED,
    SUCCESS,
    FAILED,
    TIMEOUT,
    CANCELLED,
    ERROR
}
