/*
 * Starts the Google Mobile Ads SDK and then the Audience Network SDK on a Default-dispatcher
 * coroutine, logging each SDK's completion result. Audience Network setup runs only if that SDK
 * reports it is not yet initialized.
 */
package ads

import android.content.Context
import android.util.Log
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun initGoogle(ctx: Context) = initGoogleSdk(ctx)
fun initFacebook(ctx: Context) = initFacebookSdk(ctx)

fun initializeAds(context: Context) {
    // A new scope is created on each call and not kept, so the caller gets no handle to wait on or
    // cancel, and the call returns at once.
    CoroutineScope(Dispatchers.Default).launch {
        initGoogle(context)
        initFacebook(context)
    }
}

private fun initGoogleSdk(ctx: Context) {
    MobileAds.initialize(ctx) { status -> logGoogleInitStatus(status) }
}

private fun initFacebookSdk(ctx: Context) {
    // Guards against initializing Audience Network a second time when initializeAds runs more than
    // once.
    if (!AudienceNetworkAds.isInitialized(ctx)) {
        AudienceNetworkAds
            .buildInitSettings(ctx)
            .withInitListener(
                AudienceNetworkAds.InitListener { result ->
                    logFacebookInitResult(result)
                })
            .initialize()
    }
}

private fun logFacebookInitResult(result: AudienceNetworkAds.InitResult) {
    AdLog.log(
        "initFacebook",
        "initializeAds: Facebook initialized. result = $result"
    )
}

private fun logGoogleInitStatus(status: InitializationStatus) {
    Log.d("initGoogle","initGoogle: status = $status")
}
