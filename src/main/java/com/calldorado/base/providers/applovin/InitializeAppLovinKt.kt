@file:JvmName("InitializeAppLovinKt")

package com.calldorado.base.providers.applovin

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.calldorado.base.logging.CLog

/**
 * Set while an initializeSdk call is pending and cleared when its listener fires. A call made
 * while it is set only logs, then requests initialization again.
 */
var initInProgress = false

/**
 * Entry point for SdkInitListener. The callback may be null.
 */
fun forwardSdkInitialized(tag: String, callback: (() -> Unit)?, configuration: AppLovinSdkConfiguration) {
    handleSdkInitialized(tag, callback, configuration)
}

// Builds a "###" / "..." separated summary of the ad's waterfall and its network responses
fun MaxAd?.describeWaterfall(): String {
    if (this == null) {
        return "ad was null"
    } else {
        try {
            var summary = waterfall.name + "###"
            summary = summary + waterfall.testName + "###"
            summary = summary + waterfall.latencyMillis + "###"
            summary = summary + InitializeAppLovin.instance.extraInfo + "###"

            for (response in waterfall.networkResponses) {
                summary = summary + response.mediatedNetwork + "..." + response.adLoadState + "..." + response.latencyMillis
                val error = response.error
                if (error == null) {
                    summary = "$summary...no errors"
                } else {
                    summary = "$summary...$error"
                }
            }

            return summary
        } catch (e: Exception) {
            e.printStackTrace()
            return "Could not generate string, error: " + e.message
        }
    }
}

// Same summary as describeWaterfall, built from a load error's waterfall
fun MaxError?.describeWaterfallError(): String {
    if (this == null) {
        // Gives the same text describeWaterfall gives for a null ad.
        return "ad was null"
    } else {
        try {
            // Name and test name both fall back to "no waterfall" when the waterfall or the value
            // is absent.
            var summary = (waterfall?.name ?: "no waterfall") + "###"
            summary = summary + (waterfall?.testName ?: "no waterfall") + "###"
            // Without a waterfall, latency is null and is appended as the text "null".
            summary = summary + waterfall?.latencyMillis + "###"

            // Without a waterfall, responses is null at this point.
            val responses = waterfall?.networkResponses!!

            for (response in responses) {
                summary = summary + response.mediatedNetwork + "..." + response.adLoadState + "..." + response.latencyMillis
                val responseError = response.error
                if (responseError == null) {
                    summary = "$summary...no errors"
                } else {
                    summary = "$summary...$responseError"
                }
            }

            return summary
        } catch (e: Exception) {
            e.printStackTrace()
            return "Could not generate string, error: " + e.message
        }
    }
}

/**
 * Starts AppLovin SDK initialization unless the SDK already reports itself initialized. In that
 * case the callback runs at once instead of after initializeSdk. The callback may be null.
 */
fun initializeAppLovin(context: Context, autoRetryEnabled: Boolean, callback: (() -> Unit)?) {
    if (initInProgress) {
        CLog.a("7.0_initializeAppLovin", "Applovin Initialize Was Already In Progress. Restarting")
    }

    if (!AppLovinSdk.getInstance(context).isInitialized) {
        initInProgress = true
        CLog.a("7.0_initializeAppLovin", "Applovin NOT Initialized")
        // The mediation provider and privacy flags are applied before initializeSdk is called, so
        // they are in place for this initialization.
        AppLovinSdk.getInstance(context).mediationProvider = "max"
        AppLovinPrivacySettings.setDoNotSell(true, context)
        AppLovinPrivacySettings.setHasUserConsent(true, context)
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context)
        val settings = AppLovinSdk.getInstance(context).settings
        // Auto-retry is turned off for MREC and native formats only when the caller asks for it.
        if (!autoRetryEnabled) {
            settings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.MREC.label)
            settings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.NATIVE.label)
        }

        // initInProgress stays true until SdkInitListener forwards the result to
        // handleSdkInitialized.
        AppLovinSdk.initializeSdk(context, SdkInitListener("7.0_initializeAppLovin", callback))
    } else {
        CLog.a("7.0_initializeAppLovin", "Applovin ALREADY Initialized")
        callback?.invoke()
    }
}

/**
 * Runs when initializeSdk reports back. It clears initInProgress, logs the configuration and
 * invokes the callback if one was given.
 */
fun handleSdkInitialized(tag: String, callback: (() -> Unit)?, configuration: AppLovinSdkConfiguration) {
    initInProgress = false
    CLog.a(tag, "Applovin initializeSdk returned")
    CLog.a(tag, configuration.toString())
    callback?.invoke()
}

/**
 * Returns false instead of throwing when the SDK instance cannot be obtained or queried.
 */
fun isSdkInitialized(context: Context): Boolean {
    return try {
        AppLovinSdk.getInstance(context).isInitialized
    } catch (e: Exception) {
        false
    }
}
