/*
 * Makes sure the AppLovin SDK is set up with the app's privacy choices before running a caller's
 * block, such as the banner load. Client and ad settings are reloaded on every call. Setup runs on
 * the IO dispatcher, and onSdkInitialized applies a format setting and then runs the block on the
 * main thread.
 */
package ads

import android.content.Context

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.calldorado.CalldoradoApplication
import com.facebook.ads.AdSettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ApplovinInitializer {

    @JvmStatic
    fun initializeApplovin(context: Context, block: (() -> Unit)?) {
        val configs = CalldoradoApplication.getInstance(context).configs

        configs.clientConfig.loadClientSettings()
        configs.adConfig.loadAdSettings()

        // When the SDK is already up, the block runs at once on the calling thread. Otherwise it
        // runs on the main thread after initializeSdk calls back.
        if (!AppLovinSdk.getInstance(context).isInitialized) {
            CoroutineScope(Dispatchers.IO).launch {
                val sdk = AppLovinSdk.getInstance(context)
                sdk.mediationProvider = "max"

                // Do-not-sell is the inverse of the privacy config: when data selling is allowed
                // the flag is false, otherwise it is true.
                AppLovinPrivacySettings.setDoNotSell(
                    !CalldoradoApplication.getInstance(context).configs.privacyConfig.isDataSellingAllowed(),
                    context
                )
                AppLovinPrivacySettings.setHasUserConsent(true, context)
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context)

                val regulations = arrayOf<String>()

                AdSettings.setDataProcessingOptions(regulations)

                AppLovinSdk.initializeSdk(context) { configuration ->
                    onSdkInitialized(context, block, configuration)
                }
            }
        } else {
            block?.invoke()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSdkInitialized(
        context: Context,
        block: (() -> Unit)?,
        configuration: AppLovinSdkConfiguration
    ) {
        // Turns off automatic retries for the MREC format, which ApplovinBannerLoader requests,
        // before the waiting block starts its load.
        AppLovinSdk.getInstance(context).settings.setExtraParameter(
            "disable_auto_retry_ad_formats",
            MaxAdFormat.MREC.label
        )

        // The block is posted to the main thread because it may build views, whatever thread the
        // init callback arrives on.
        CoroutineScope(Dispatchers.Main).launch {
            block?.invoke()
        }
    }
}
