package com.calldorado.base.models

/** Stand-in for the Calldorado ads-base banner sizes (the SDK is served by no registry). */
enum class BannerSize {
    BANNER,
    LARGE_BANNER,
    MEDIUM_RECTANGLE,
    FULL_BANNER,
    LEADERBOARD
}
