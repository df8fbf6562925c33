/*
 * Acts as a process-wide entry point for ad loading: init applies a stored logging flag, starts
 * DoraSDK and, in its callback, parses a waterfall config into per-zone profiles through
 * setConfig. loadAd resolves a zone, then picks the zone's active request, a successful cached
 * request or a new AdRequest, and reports which path it took through initStatus. Two maps keyed by
 * zone hold the shared state: activeRequests keeps requests that may still be running,
 * cachedRequests keeps earlier ones for reuse, and getActiveRequest moves entries from the first
 * to the second. A connectivity listener, created by initialize, pauses or resumes the active
 * waterfalls as the network comes and goes. New requests can only start after setConfig's
 * background parse has set configReady.
 */
package com.calldorado.ads.adsapi

import android.content.Context
import com.calldorado.ads.adsapi.models.AdRequest
import com.calldorado.ads.adsapi.models.AdRequestInitStatus
import com.calldorado.base.AdsUtils
import com.calldorado.base.logging.CLog
import com.calldorado.base.network.NetworkConnectivityManager
import com.calldorado.base.network.NetworkState
import com.calldorado.base.repository.AdProfilesRepository
import com.calldorado.doralytics.sdk.DoraSDK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object AdsAPI {

    /**
     * Created only by initialize; isNetworkAvailable reads it only while connectivityInitialized
     * is true, so it never touches the lateinit before it is assigned.
     */
    private lateinit var mConnectivityManagerObj: NetworkConnectivityManager

    /**
     * Set by initialize on success and false if creating the manager or its listener throws; while
     * it stays false, setConfig and startNewRequest call initialize again.
     */
    private var connectivityInitialized: Boolean = false


    /*
        This value is set to true when config has been validated.
        We will not allow any ad requests before a valid config is set.
     */
    private var configReady: Boolean = false
    /**
     * Next concrete zone handed out for the generic "in_app" zone; loadAd flips it between
     * in_app_1 and in_app_2 on each such call.
     */
    private var inAppZone: String = "in_app_1"

    /* The last exception we had while trying to set config */
    private var lastConfigError: Exception? = null

    /* When true a running request is stopped in favor of a valid cached one */
    private var cachePrioritized: Boolean = true

    /*
        This map holds the ad request API objects key: zone
    */
    private val cachedRequests: MutableMap<String, AdRequest?> = mutableMapOf<String, AdRequest?>()
    /**
     * Latest request per zone that may still be running; network changes pause and resume the
     * waterfalls held here, and getActiveRequest clears slots whose request fails isWithinHour or
     * has a requestCount above zero.
     */
    private val activeRequests: MutableMap<String, AdRequest?> = mutableMapOf<String, AdRequest?>()
    /**
     * Holds each zone's profiles, filled by setConfig and read when a waterfall is started.
     */
    private val profilesRepository = AdProfilesRepository()

    /**
     * Receives every payload handled by dispatchEvent after its type key has been filled in; the
     * default only logs that no listener was assigned.
     */
    var mSimpleEventsListener: ((p: java.util.HashMap<String, String>) -> Unit) = {
        CLog.log("7.0_AdsAPI", "mSimpleEventsListener not set")
    }

    /**
     * The logging flag is applied before DoraSDK starts, so start-up logging already follows it;
     * zones load only in the init callback, so loadAd calls made before that callback runs find
     * configReady false.
     */
    @JvmStatic
    fun init(context: Context) {
        applyCachedConfigFlag(context)
        DoraSDK.init(
            context,
            AdsUtils.instance.getApiToken(context),
            AdsUtils.instance.getAppKey(context)
        ) {
            loadZonesFromConfig(context)
        }
    }

    /* Will load and set all zones and its profiles to the ad engine */
    private fun loadZonesFromConfig(context: Context) {
        // Reads key waterfall in namespace cdo_ads; when the value is empty setConfig is skipped
        // and configReady stays false, so loadAd hands out WATERFALL_NO_CONFIG requests.
        val zonesFromConfig = DoraSDK.getConfigValue("cdo_ads", "waterfall", "")
        if (zonesFromConfig.isNotEmpty()) {
            // JSONObject throws on malformed text and nothing in this method catches it, so the
            // exception propagates out of loadZonesFromConfig.
            val configJObj = JSONObject(zonesFromConfig)
            setConfig(configJObj, context)
        }
    }


    /*
        Load Ad and return an instance of AdRequest via listener callback.
        When allowCache=false we will ignore the cache.
     */
    @JvmStatic
    fun loadAd(
        context: Context,
        zoneStrParameter: String,
        externalIdStr: String,
        allowCache: Boolean,
        adRequestListener: AdRequestListener
    ): AdRequest? {
        // Resolution order is the zone's active request, then, when allowCache is true, a cached
        // request whose waterfall succeeded and that passes isWithinHour, and finally a new
        // request; the chosen request gets this caller's listener and an initStatus naming the
        // path taken.
        CLog.log("7.0_AdsAPI", "loadAd")

        var usedCachedVersion = false
        // Only the exact string "in_app" is rotated: with inAppZone at in_app_1 this call uses
        // in_app_1 and leaves in_app_2 for the next, so three calls use in_app_1, in_app_2,
        // in_app_1. Any other zone is used as given.
        val zoneStr = if (zoneStrParameter == "in_app") {
            val zoneToReturn: String = inAppZone
            inAppZone = if (inAppZone == "in_app_1") {
                "in_app_2"
            } else {
                "in_app_1"
            }
            zoneToReturn
        } else {
            zoneStrParameter
        }

        // Can return null even though the map had a request: getActiveRequest drops one failing
        // isWithinHour and moves one with requestCount above zero into the cache.
        var adRequest = getActiveRequest(zoneStr)

        try {
            /* Handle cached request */
            if (adRequest == null && allowCache) {
                CLog.log("7.0_AdsAPI", "No current ad request. Looking for cached ad request")
                // Reached only when nothing is active; the cached request is reused only if its
                // waterfall succeeded and it passes isWithinHour, otherwise adRequest stays null
                // and a new request is started below.
                val cachedVersion = getCachedRequest(zoneStr)
                when {
                    cachedVersion == null -> {
                        CLog.log("7.0_AdsAPI", "No cached ad request found")
                    }
                    cachedVersion.waterfall.isSuccess() && cachedVersion.isWithinHour() -> {
                        CLog.log("7.0_AdsAPI", "Cached ad request FOUND")
                        adRequest = cachedVersion
                        usedCachedVersion = true
                    }
                    else -> {
                        CLog.log("7.0_AdsAPI", "Cached ad request found was not successfull")
                    }
                }
            }
            else if (adRequest != null && allowCache) {
                // With allowCache false an active request is used whatever its state; with
                // allowCache true an active request that has not yet succeeded can be swapped for
                // a successful cached one.
                if (adRequest.waterfall.isSuccess()) {
                    CLog.log("7.0_AdsAPI", "Current ad request with status SUCCESS")
                } else {
                    CLog.log("7.0_AdsAPI", "Current ad request found but is was not SUCCESSFULL Yet. Looking for cached ad request")
                    var cachedVersion = getCachedRequest(zoneStr)
                    when {
                        cachedVersion == null -> {
                            CLog.log("7.0_AdsAPI", "No cached ad request found")
                        }
                        cachedVersion.waterfall.isSuccess() && cachedVersion.isWithinHour() -> {
                            CLog.log("7.0_AdsAPI", "Valid cached ad request FOUND")
                            usedCachedVersion = true
                            // cachePrioritized defaults to true and can be overridden by
                            // cache_prioritized in the config; when false the running waterfall is
                            // not cancelled and stays in activeRequests.
                            if (cachePrioritized) {
                                adRequest.waterfall.cancel()
                            }
                            adRequest = cachedVersion
                        }
                        else -> {
                            CLog.log("7.0_AdsAPI", "Cached ad request found was not successfull")
                        }
                    }
                }
            }

            /* If we found a successful cached version return this */
            if (usedCachedVersion && adRequest != null) {
                CLog.log("7.0_AdsAPI", "Returning CACHED_AD_AVAILABLE")
                // Overwrites whatever listener an earlier caller attached to the reused request.
                adRequest.requestListener = adRequestListener
                adRequest.initStatus = AdRequestInitStatus.CACHED_AD_AVAILABLE
            }
            /* Return current ad request existing */
            else if (adRequest != null) {
                // States are checked in order: active, paused without network, paused with
                // network, success; any other state, including a finished waterfall, discards the
                // request so a new one is started below.
                when {
                    /* If the ad request is still running, then set the listener and return it */
                    adRequest.waterfall.isActive() -> {
                        CLog.log("7.0_AdsAPI", "Returning WATERFALL_RUNNING")
                        adRequest.requestListener = adRequestListener
                        adRequest.initStatus = AdRequestInitStatus.WATERFALL_RUNNING
                    }
                    // isNetworkAvailable is false while connectivity is not initialised, so a
                    // paused waterfall also reports WATERFALL_NO_NETWORK in that case.
                    adRequest.waterfall.isPaused() && !isNetworkAvailable() -> {
                        CLog.log("7.0_AdsAPI", "Returning WATERFALL_PAUSED")
                        adRequest.requestListener = adRequestListener
                        adRequest.initStatus = AdRequestInitStatus.WATERFALL_NO_NETWORK
                    }
                    adRequest.waterfall.isPaused() && isNetworkAvailable() -> {
                        CLog.log("7.0_AdsAPI", "Returning WATERFALL_RUNNING")
                        // Resumes every paused active request and starts idle ones across all
                        // zones, not only this zone.
                        startOrResumeWaterfalls()
                        adRequest.requestListener = adRequestListener
                        adRequest.initStatus = AdRequestInitStatus.WATERFALL_RUNNING
                    }
                    adRequest.waterfall.isSuccess() -> {
                        CLog.log("7.0_AdsAPI", "Returning AD_AVAILABLE")
                        adRequest.requestListener = adRequestListener
                        adRequest.initStatus = AdRequestInitStatus.AD_AVAILABLE
                    }
                    else -> {
                        if (adRequest.waterfall.isFinished()) {
                            CLog.log("7.0_AdsAPI", "adrequest was finished. Start new instead")
                        } else {
                            CLog.log("7.0_AdsAPI", "adrequest had status " + adRequest.initStatus.name + ". Start new instead")
                        }
                        adRequest = null
                    }
                }
            }
            // configReady is set only at the end of setConfig's background parse, so a request
            // made earlier gets a placeholder AdRequest marked WATERFALL_NO_CONFIG that is neither
            // stored in activeRequests nor started.
            if(adRequest == null) {
                if(configReady) {
                    CLog.log("7.0_AdsAPI", "Starting NEW ad request")
                    // startNewRequest returns null when it throws, and loadAd then returns that
                    // null.
                    adRequest = startNewRequest(context, zoneStr, externalIdStr, adRequestListener)
                } else {
                    CLog.log("7.0_AdsAPI", "No ad request available and no config available")
                    adRequest = AdRequest(context, zoneStr, null, false, externalIdStr, adRequestListener)
                    adRequest.initStatus = AdRequestInitStatus.WATERFALL_NO_CONFIG
                }
            }

        } catch (e: Exception) {
            // Exceptions are not rethrown; the current request is marked REQUEST_ERROR and its
            // waterfall state set to ERROR with the message attached.
            CLog.log("7.0_AdsAPI", "prepareAd Exception " + e.message)
            adRequest!!.initStatus = AdRequestInitStatus.REQUEST_ERROR
            adRequest.waterfall.setMessage("prepareAd Exception " + e.message)
            adRequest.waterfall.setState(WaterfallState.ERROR)
        }
        return adRequest
    }

    /*
        Sends an in-app ad event to DoraSDK
    */
    @JvmStatic
    fun sendInAppEvent(name: String, params: HashMap<String, String>) {
        // Uses the same IN_APP_AD_EVENT type that dispatchEvent assigns to in-app zones.
        DoraSDK.sendEvent(name, "IN_APP_AD_EVENT", params)
    }

    /*
        Tries to retrieve a cached ad request identified by zone specifics
     */
    private fun getCachedRequest(zoneStr: String): AdRequest? {
        var adRequest = try {
            cachedRequests[zoneStr]
        } catch (e: Exception) { null }

        try {
            // Entries failing isWithinHour are cleared from the map as they are found, and any
            // exception counts as a cache miss, so this method returns either a request that
            // passed isWithinHour or null.
            if (adRequest != null && !adRequest.isWithinHour()) {
                cachedRequests[zoneStr] = null
                adRequest = null
            }
        } catch (e: Exception) {
            adRequest = null
        }
        
        return adRequest
    }

    /*
        Tries to retrieve an active ad request identified by zone specifics
     */
    private fun getActiveRequest(zoneStr: String): AdRequest? {
        val adRequest = try {
            activeRequests[zoneStr]
        } catch (e : Exception) { null }

        // The lookup also mutates state: a request with requestCount 1 that passes isWithinHour
        // ends up in cachedRequests with its active slot cleared, and null is returned so loadAd
        // falls through to the cache path.
        if(adRequest != null) {
            try {
                if (!adRequest.isWithinHour()) {
                    activeRequests[zoneStr] = null
                    return null
                }
                // Move active to cache!
                else if (adRequest.requestCount > 0) {
                    cacheRequest(zoneStr, adRequest)
                    activeRequests[zoneStr] = null
                    return null
                }
            } catch (e : Exception) {
                // Any exception from the checks is treated as no active request, without clearing
                // the slot.
                return null
            }
        }
        return adRequest
    }

    /*
        Start network connectivity manager
     */
    private fun initialize(context: Context) {
        // The listener maps true to startOrResumeWaterfalls and false to pauseWaterfalls, so
        // active waterfalls follow connectivity without callers acting; on any exception
        // connectivityInitialized stays false and a later setConfig or startNewRequest retries.
        try {
            mConnectivityManagerObj = NetworkConnectivityManager(context)
            mConnectivityManagerObj.setOnNetworkChangedListener { networkState ->
                CLog.log("7.0_AdsAPI", "Network changed: available = $networkState")
                when (networkState) {
                    true -> startOrResumeWaterfalls()
                    false -> pauseWaterfalls()
                }
            }
            CLog.log("7.0_AdsAPI", "Connectivity Manager initialized.")
            connectivityInitialized = true
        } catch (e : Exception) {
            connectivityInitialized = false
        }
    }

    /*
        This method processes the ad-engine events
     */
    private fun dispatchEvent(payload: HashMap<String, String>): Boolean {
        // The payload is modified in place. Example: {zone=in_app_2, name=cdo_click} gains type
        // IN_APP_AD_EVENT, its name becomes in_app_click, it is sent through sendDoraEvent and
        // then passed to mSimpleEventsListener; {zone=call_1} or a payload without zone gets type
        // CDO_STAT_V7_AD and goes only to the listener. A payload that already has a type keeps
        // it.
        try {
            /*
                Validate payload, If there is no type specified then we will assume
                type CDO_STAT_V7_AD and that it is an SDK ad request request.
             */
            if (!payload.containsKey("type")) {
                /* We found zone string */
                if (payload.containsKey("zone")) {
                    /* Assume in-app if zonestring starts with that */
                    if (payload["zone"]?.startsWith("in_app", true) == true) {
                        payload["type"] = "IN_APP_AD_EVENT"
                        /* Map name to right format */
                        if (payload.containsKey("name") && payload["name"] != null) {
                            val name = payload["name"]
                            if (name != null && name.startsWith("cdo_", true)) {
                                // replace acts on every occurrence, so cdo_cdo_x would become
                                // in_app_in_app_x.
                                payload["name"] = name.replace("cdo_", "in_app_")
                            }
                        }
                    }
                    /* Assume that it is a general event */
                    else {
                        payload["type"] = "CDO_STAT_V7_AD"
                    }
                }
                /* We didn't find zone so assume general event */
                else {
                    payload["type"] = "CDO_STAT_V7_AD"
                }
            }
            if (payload["type"] == "IN_APP_AD_EVENT") {
                sendDoraEvent(payload)
            }
            mSimpleEventsListener(payload)

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception, including one thrown by mSimpleEventsListener.
        return false
    }

    /* Returns true if we have successfully run and initialized Connectivity Manager instance */
    public fun isInitialized(): Boolean {
        return connectivityInitialized
    }

    /* Returns true if network is available */
    public fun isNetworkAvailable(): Boolean {
        try {
            if (connectivityInitialized) {
                return mConnectivityManagerObj.getNetworkState() == NetworkState.AVAILABLE
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return false
    }

    /* This method will attempt to pause all active running waterfalls */
    private fun pauseWaterfalls() {
        CLog.log("7.0_AdsAPI", "pauseWaterfalls")
        try {
            // Only running waterfalls are paused; paused and finished ones are skipped, cached
            // requests are not touched, and startOrResumeWaterfalls undoes this on reconnect.
            for (entry in activeRequests.entries) {
                if (entry.value != null && entry.value!!.waterfall.isActive()) {
                    entry.value!!.waterfall.pause()
                }
            }
        } catch (e : Exception) {
            CLog.log("7.0_AdsAPI", "pauseWaterfalls Exception " + e.message)
        }
    }

    private fun sendDoraEvent(params: HashMap<String, String>) {
        // Works on a copy so removing name and type leaves the caller's map intact, which
        // dispatchEvent still hands to mSimpleEventsListener afterwards.
        val tmp: HashMap<String, String> = HashMap<String, String>()
        tmp.putAll(params)
        val name = tmp["name"]
        val type = tmp["type"]
        tmp.remove("name")
        tmp.remove("type")
        DoraSDK.sendEvent(
            name, type, tmp
        )
    }

    fun cacheRequest(zoneStr: String, adRequest: AdRequest?): Boolean {
        try {
            // A later call for the same zone overwrites the earlier entry, and a null adRequest
            // empties the slot.
            cachedRequests[zoneStr] = adRequest
        } catch (e : Exception) { return false }
        return true
    }

    fun setConfig(config: JSONObject, context: Context): Boolean {
        // Cleared first so loadAd stops starting new requests until the new config has been
        // parsed.
        configReady = false
        try {
            /*
                Iterate, cache and set all waterfall zones and its profiles from config

                zones -> zone name
                    profiles -> List profiles
                        AdProfile JObj
             */
            CoroutineScope(Dispatchers.Default).launch {
                // Parsing runs on Dispatchers.Default, so setConfig returns true before zones are
                // stored and even if this block fails, in which case the error is only logged and
                // configReady stays false. Expected shape: {"cache_prioritized": false, "zones":
                // [{"name": ..., "profiles": [...]}]}.
                try {
                    val zones = config.getJSONArray("zones")
                    if (config.has("cache_prioritized")) {
                        cachePrioritized = config.getBoolean("cache_prioritized")
                    }
                    for (i in 0 until zones.length()) {
                        val item = zones.getJSONObject(i)
                        val name = item.getString("name")
                        val profiles = item.getJSONArray("profiles")
                        // Each zone's profiles array is handed to the repository as its JSON
                        // string.
                        profilesRepository.setProfiles(name, profiles.toString())
                    }
                    configReady = true
                    CLog.log("7.0_AdsAPI", "all zones and config set")
                } catch (e: Exception) {
                    CLog.log("7.0_AdsAPI", "setConfig.CoroutineScope.launch Exception " + e.message)
                }
            }
            // Connectivity is set up here as well as in startNewRequest, so the network listener
            // is in place once a config arrives.
            if (!isInitialized()) {
                initialize(context)
            }
            return true
        } catch (e: java.lang.Exception) {
            CLog.log("7.0_AdsAPI", "setConfig Exception " + e.message)
            lastConfigError = e
        }
        return false
    }

    /*
        Stores an active ad request in the api
     */
    fun storeActiveRequest(zoneStr: String, adRequest: AdRequest?): Boolean {
        try {
            /* If there is already a cached request it will be replaced with current */
            var cachedRequest = getActiveRequest(zoneStr)
            if (cachedRequest != null && cachedRequest.isWithinHour()) {
                if (cachedRequest.waterfall.isSuccess())
                    cacheRequest(zoneStr, cachedRequest)
            }
            activeRequests[zoneStr] = adRequest
        } catch (e : Exception) {
            return false
        }
        return true
    }

    /*
        Requests a new adRequest
     */
    private fun startNewRequest(
        context: Context,
        zoneStr: String,
        externalId: String,
        adRequestListener: AdRequestListener
    ): AdRequest? {
        try {
            // Registered as active before any start attempt, so network changes and later loadAd
            // calls for the zone see it even while it is UN_INITIALIZED or WATERFALL_NO_NETWORK.
            var adRequest = AdRequest(context, zoneStr, null, false, externalId, adRequestListener)
            storeActiveRequest(zoneStr, adRequest)
            if (!isInitialized()) {
                adRequest.initStatus = AdRequestInitStatus.UN_INITIALIZED
                // The waterfall is not started here; once the new listener reports a network,
                // startOrResumeWaterfalls starts active requests whose waterfall is neither active
                // nor finished.
                initialize(context)
            }
            else if (isNetworkAvailable()) {
                adRequest.initStatus = AdRequestInitStatus.WATERFALL_STARTED
                CoroutineScope(Dispatchers.Default).launch {
                    // When the repository has no profiles for the zone, startWaterfall is never
                    // called and the request keeps the WATERFALL_STARTED status.
                    profilesRepository.getProfiles(zoneStr)?.let{ profiles ->
                        adRequest.startWaterfall(profiles)
                    }
                }
            } else {
                adRequest.initStatus = AdRequestInitStatus.WATERFALL_NO_NETWORK
            }

            return adRequest
        } catch (e: Exception) {
        }
        return null
    }

    /*
        This method will resume paused active requests and start the ones not yet finished
     */
    private fun startOrResumeWaterfalls() {
        CLog.log("7.0_AdsAPI", "startOrResumeWaterfalls")
        try {
            // Paused requests are resumed. Any other request that is neither running nor finished
            // is started with its zone's profiles on a background coroutine.
            for (entry in activeRequests.entries) {
                if (entry.value != null) {
                    if (entry.value!!.waterfall.isPaused()) {
                        entry.value!!.waterfall.resume()
                    }
                    else if (!entry.value!!.waterfall.isActive() && !entry.value!!.waterfall.isFinished()) {
                        // The request is held in a local before launching because the coroutine
                        // runs after the loop, when the map entry may hold a different value.
                        val request = entry.value!!
                        CoroutineScope(Dispatchers.Default).launch {
                            profilesRepository.getProfiles(request.zone)?.let { profiles ->
                                request.startWaterfall(profiles)
                            }
                        }
                    }
                }
            }
        } catch (e : Exception) {
            CLog.log("7.0_AdsAPI", "startOrResumeWaterfalls Exception " + e.message)
        }
    }

    /**
     * Applies the persisted logging flag to CLog as soon as the SDK is initialized.
     */
    private fun applyCachedConfigFlag(context: Context) {
        // Reads the private preferences file ad_module_prefs; a missing flag leaves logging
        // disabled.
        val prefs = context.getSharedPreferences("ad_module_prefs", android.content.Context.MODE_PRIVATE)
        val sValue = prefs.getBoolean("ad_cfg_qwcb", false)
        CLog.getInstance(context).setLoggingEnabled(sValue)
    }

    /*
        AdRequest listener for reporting on request states and interactions
     */
    interface AdRequestListener {

        /**
         * Implementers must override all 24 callbacks because none has a default body; each
         * receives the AdRequest concerned and a map of string parameters.
         */
        fun onClicked(adRequest: AdRequest, params: HashMap<String, String>)
        fun onLoaded(adRequest: AdRequest, params: HashMap<String, String>)
        fun onDisplayed(adRequest: AdRequest, params: HashMap<String, String>)
        fun onViewed(adRequest: AdRequest, params: HashMap<String, String>)
        fun onImpression(adRequest: AdRequest, params: HashMap<String, String>)
        fun onClosed(adRequest: AdRequest, params: HashMap<String, String>)
        fun onError(adRequest: AdRequest, params: HashMap<String, String>)
        fun onOverlayClicked(adRequest: AdRequest, params: HashMap<String, String>)
        fun onAdRequested(adRequest: AdRequest, params: HashMap<String, String>)
        fun onAdSuccess(adRequest: AdRequest, params: HashMap<String, String>)
        fun onAdFailed(adRequest: AdRequest, params: HashMap<String, String>)
        fun onAdTimeout(adRequest: AdRequest, params: HashMap<String, String>)
        fun onAdCancelled(adRequest: AdRequest, params: HashMap<String, String>)
        fun onAdError(adRequest: AdRequest, params: HashMap<String, String>)
        fun onAdReward(adRequest: AdRequest, params: HashMap<String, String>)
        fun onAdRevenue(adRequest: AdRequest, params: HashMap<String, String>)
        fun onProviderInitialized(adRequest: AdRequest, params: HashMap<String, String>)
        fun onWaterfallStarted(adRequest: AdRequest, params: HashMap<String, String>)
        fun onWaterfallPaused(adRequest: AdRequest, params: HashMap<String, String>)
        fun onWaterfallResumed(adRequest: AdRequest, params: HashMap<String, String>)
        fun onWaterfallSuccess(adRequest: AdRequest, params: HashMap<String, String>)
        fun onWaterfallFailed(adRequest: AdRequest, params: HashMap<String, String>)
        fun onWaterfallCancelled(adRequest: AdRequest, params: HashMap<String, String>)
        fun onWaterfallError(adRequest: AdRequest, params: HashMap<String, String>)

    }
}
