package com.calldorado.base.models

/**
 * Stand-in for the Calldorado ads-base ad profile (the SDK is served by no registry): one step of
 * a zone's waterfall, as AdProfilesRepository reads it from the config JSON. provider is an
 * AdProvider name, type the ad format AdLoaderFactory builds a loader for.
 */
class AdProfileModel(
    var provider: String = "",
    var type: String = "",
    var adUnit: String = "",
    var nickname: String = "",
    var template: Int = 0,
    var size: String? = null,
    var adRetry: Boolean = false,
    var waitForInit: Boolean = false,
    var timeout: Timeout = Timeout()
) {
    var zone: String = ""
    var requestTime: Long = 0

    class Timeout(var baseMilliseconds: Long = 5000)
}
