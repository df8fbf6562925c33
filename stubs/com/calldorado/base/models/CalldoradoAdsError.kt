package com.calldorado.base.models

/** Stand-in for the Calldorado ads-base load error (the SDK is served by no registry). */
class CalldoradoAdsError(
    val code: Int?,
    val message: String?,
    val domain: String?,
    val provider: String?,
    val adUnit: String?
) {
    override fun toString(): String = "CalldoradoAdsError($code, $message, $domain, $provider, $adUnit)"
}
