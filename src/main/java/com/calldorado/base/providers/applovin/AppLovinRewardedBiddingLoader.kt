/*
 * Loads an AppLovin rewarded ad through the BannerLoader contract, initializing the AppLovin SDK
 * first when it is not ready. loadAd starts initialization on the main thread and, depending on
 * waitForInit, either defers the load to the initialization callback or reports failure right
 * away. performTheAdLoad creates a RewardedActivity that performs the load, and show displays the
 * ad through that same object. The destroyed flag, reset by loadAd and set by destroy, gates every
 * new load attempt.
 */
package com.calldorado.base.providers.applovin

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calldorado.base.listeners.OnAdLoaderFinishedListener
import com.calldorado.base.loaders.BannerLoader
import com.calldorado.base.logging.CLog
import com.calldorado.base.models.AdProfileModel
import com.calldorado.base.models.CalldoradoAdsError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppLovinRewardedBiddingLoader(
    context: Context, loaderListener: OnAdLoaderFinishedListener,
    adProfileModel: AdProfileModel
) : BannerLoader(context, loaderListener, adProfileModel) {
    /**
     * Assigned only by performTheAdLoad; before that, any read throws.
     */
    lateinit var mObjRewardedActivity: RewardedActivity
    private val logTag = "7.0_AppLovinRewardedBiddingLoader"

    val container: ViewGroup = FrameLayout(context)
    var destroyed = false
    var statusText = ""

    override fun destroy() {
        try {
            // Does not cancel coroutines; it only keeps later performTheAdLoad calls from
            // launching.
            destroyed = true
        } catch (e: Exception) {
            CLog.log(logTag, "destroy Exception: ${e.message}")
        }
    }

    override fun getLogTag(): String {
        return logTag
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    override fun loadAd() {

        // Reset so a previously destroyed loader can be reused by a new loadAd call.
        destroyed = false
        CLog.log(logTag, "loadAd")
        if (!InitializeAppLovinKt.isSdkInitialized(getContext())) {
            CLog.log(logTag, "applovin is not yet initialized")

            // Launching asynchronously means the waitForInit check below runs before
            // initialization finishes.
            CoroutineScope(Dispatchers.Main).launch {
                CLog.log(logTag, "trying to initialize applovin")

                val starttime = System.currentTimeMillis()
                InitializeAppLovinKt.initializeAppLovin(getContext(), getAdProfileModel().adRetry) {
                    CLog.log(logTag, "applovin is now initialized")
                    val endtime = System.currentTimeMillis()
                    // Loads only when the caller chose to wait; otherwise the failure was already
                    // delivered and the ad is not loaded here.
                    if (getAdProfileModel().waitForInit) {
                        performTheAdLoad()
                    }
                    // Reports how long the provider initialization took
                    getLoaderListener().onProviderInitialized(this@AppLovinRewardedBiddingLoader, "applovin", endtime - starttime)
                }
            }

            // Immediate failure with error code 1 lets the caller move on instead of blocking on
            // initialization.
            if (!getAdProfileModel().waitForInit) {
                CLog.log(logTag, "returning onAdLoaderFailed")
                getLoaderListener().onAdLoaderFailed(
                    this, CalldoradoAdsError(
                        1,
                        "1###not initialized###isAppLovinInitialized returned false",
                        "applovin",
                        "applovin",
                        getAdProfileModel().adUnit
                    )
                )
            } else {
                CLog.log(logTag, "just wait for init")
            }
        } else {
            performTheAdLoad()
        }
    }

    override fun show(): Boolean {
        return try {
            // Returns false instead of throwing when showAd fails or no RewardedActivity was
            // created yet.
            mObjRewardedActivity.showAd()
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun getBannerView(): ViewGroup? {
        // Rewarded ads have no inline view, so callers get null.
        return null
    }

    fun performTheAdLoad() {

        // Checked once before launching; a destroy after this point does not stop the coroutine.
        if (!destroyed) {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    CLog.log(logTag, "performing the loadAd attempt")
                    // Each attempt replaces the previous RewardedActivity; click and close events
                    // go to the listener only when getListener is not null.
                    mObjRewardedActivity = RewardedActivity(object :
                        BiddingActivityListenerCallback {
                        override fun onClicked(loader: AppLovinRewardedBiddingLoader) {
                            getListener()?.onAdClicked(loader)
                        }

                        override fun onClosed() {
                            getListener()?.onAdClosed()
                        }
                    })
                    // Any exception thrown while creating or starting the load falls to the catch
                    // below and becomes an error code 1 failure.
                    mObjRewardedActivity.loadAd(getContext(), getLoaderListener(), getAdProfileModel(), this@AppLovinRewardedBiddingLoader)

                } catch (e: Exception) {
                    // Failures are logged here and reported to the loader listener.
                    CLog.log(logTag, "loadAd Exception ${e.message}")
                    getLoaderListener().onAdLoaderFailed(
                        this@AppLovinRewardedBiddingLoader, CalldoradoAdsError(
                            1,
                            "1###loadAd exception###${e.message}",
                            "applovin",
                            "applovin",
                            getAdProfileModel().adUnit
                        )
                    )
                }
            }
        }
    }

}
