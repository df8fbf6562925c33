package com.calldorado.base.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

/**
 * Stand-in for the Calldorado ads-base connectivity watcher (the SDK is served by no registry):
 * reports the platform's network callbacks as true (a network with internet came up) or false
 * (it was lost) and answers the current state from the active network.
 */
class NetworkConnectivityManager(context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var onNetworkChanged: ((Boolean) -> Unit)? = null

    init {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                onNetworkChanged?.invoke(true)
            }

            override fun onLost(network: Network) {
                onNetworkChanged?.invoke(false)
            }
        })
    }

    fun setOnNetworkChangedListener(listener: (Boolean) -> Unit) {
        onNetworkChanged = listener
    }

    @Suppress("DEPRECATION")
    fun getNetworkState(): NetworkState {
        return if (connectivityManager.activeNetworkInfo?.isConnected == true) NetworkState.AVAILABLE
        else NetworkState.UNAVAILABLE
    }
}
