package com.calldorado.base.network

/** Stand-in for the Calldorado ads-base network state (the SDK is served by no registry). */
enum class NetworkState {
    AVAILABLE,
    UNAVAILABLE
}
