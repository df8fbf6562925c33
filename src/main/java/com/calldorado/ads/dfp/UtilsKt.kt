@file:JvmName("UtilsKt")

package com.calldorado.ads.dfp

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.calldorado.base.AdsUtils
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.BannerSize
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.RequestConfiguration
import java.security.MessageDigest
import java.util.Locale

/**
 * Heuristic emulator check on the Build fields. All matches are case-sensitive because
 * ignoreCase is false.
 */
fun isEmulator(): Boolean {
    val FINGERPRINT = Build.FINGERPRINT
    if (FINGERPRINT.startsWith("generic", false)) {
        return true
    }
    if (FINGERPRINT.startsWith("unknown", false)) {
        return true
    }
    val MODEL = Build.MODEL
    if (MODEL.contains("google_sdk", false)) {
        return true
    }
    if (MODEL.contains("Emulator", false)) {
        return true
    }
    if (MODEL.contains("Android SDK built for x86", false)) {
        return true
    }
    val MANUFACTURER = Build.MANUFACTURER
    if (MANUFACTURER.contains("Genymotion", false)) {
        return true
    }
    val BRAND = Build.BRAND
    // Brand and device must both start with "generic"; either one alone does not count.
    if (BRAND.startsWith("generic", false)) {
        val DEVICE = Build.DEVICE
        if (DEVICE.startsWith("generic", false)) {
            return true
        }
    }
    if ("google_sdk" == Build.PRODUCT) {
        return true
    }
    return false
}

@SuppressLint("HardwareIds")
fun getDeviceId(context: Context): String {
    var ANDROID_ID: String
    try {
        if (isEmulator()) {
            ANDROID_ID = "B3EEABB8EE11C2BE770B684D95219ECB"
        } else {
            // A null ANDROID_ID makes md5 fail inside its own try, so the result is an empty
            // string.
            val deviceId = Settings.Secure.getString(context.contentResolver, "android_id")
            // Locale.ROOT keeps the upper-casing independent of the device language.
            ANDROID_ID = md5(deviceId).uppercase(Locale.ROOT)
        }
    } catch (e: Exception) {
        ANDROID_ID = ""
    }
    return ANDROID_ID
}

fun md5(s: String?): String {
    try {
        val instance = MessageDigest.getInstance("MD5")
        // Hashing UTF-8 bytes gives the same digest on every platform default charset.
        val bytes = s!!.toByteArray(Charsets.UTF_8)
        instance.update(bytes)
        val digest = instance.digest()
        val hexString = StringBuffer()
        for (it in digest) {
            // Masking with 255 maps the signed byte to 0..255, so -1 gives "ff", not
            // "ffffffff". Padding turns 0x0a into "0a", so a successful result is always 32
            // characters.
            var h = Integer.toHexString(255 and it.toInt())
            while (h.length < 2) {
                h = "0$h"
            }
            hexString.append(h)
        }
        return hexString.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }
}

fun createAdRequest(context: Context, adProfileModel: AdProfileModel): AdRequest {
    if (AdsUtils.instance.isTestMode()) {
        RequestConfiguration.Builder().setTestDeviceIds(listOf(getDeviceId(context)))
    }
    val build = AdRequest.Builder().build()
    return build
}

/**
 * The size must exactly match a BannerSize name. Any other value, including null, falls back
 * to SMART_BANNER.
 */
fun getAdSize(adProfileModel: AdProfileModel): AdSize {
    val adSize: AdSize
    val size = adProfileModel.size
    if (size == BannerSize.BANNER.name) {
        adSize = AdSize.BANNER
    } else if (size == BannerSize.LARGE_BANNER.name) {
        adSize = AdSize.LARGE_BANNER
    } else if (size == BannerSize.MEDIUM_RECTANGLE.name) {
        adSize = AdSize.MEDIUM_RECTANGLE
    } else if (size == BannerSize.FULL_BANNER.name) {
        adSize = AdSize.FULL_BANNER
    } else if (size == BannerSize.LEADERBOARD.name) {
        adSize = AdSize.LEADERBOARD
    } else {
        adSize = AdSize.SMART_BANNER
    }
    return adSize
}
