/*
 * Lists status values for waterfall runs, network changes and ad requests, each declared with a
 * code: negatives for waterfall failures, tens for network, twenties for waterfall control,
 * thirties for ad results.
 */
package com.calldorado.base;

public enum Statuses {

    SUCCESS(0),
    WATERFALL_NO_NETWORK(-2),
    WATERFALL_NO_CONFIG(-1),
    AD_AVAILABLE_IN_ZONE_QUEUE(1),
    WATERFALL_RUNNING(2),
    WATERFALL_STARTED(3),
    NETWORK_CONNECTED(10),
    NETWORK_DISCONNECTED(11),
    WATERFALL_PAUSED(20),
    WATERFALL_RESUMED(21),
    WATERFALL_STOPPED(22),
    WATERFALL_CANCELLED(23),
    WATERFALL_KILLED(24),
    AD_REQUESTED(30),
    AD_SUCCESS(31),
    AD_EMPTY(32),
    AD_TIMEOUT(33),
    AD_DISCARDED(34),
    AD_ERROR(35);

    Statuses(int code) {
    }
}
