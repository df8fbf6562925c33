package com.calldorado.base.models

/** Stand-in for the Calldorado ads-base provider names (the SDK is served by no registry). */
@Suppress("EnumEntryName")
enum class AdProvider {
    dfp,
    applovin
}
