package com.calldorado.doralytics.sdk

import android.content.Context
import android.util.Log

/**
 * Stand-in for the Calldorado analytics and remote-config SDK (served by no registry; no server is
 * reached). init calls back at once, getConfigValue answers from the local settings store
 * "doralytics_config" (key "group.key"), sendEvent writes the event to the log.
 */
object DoraSDK {

    private const val TAG = "DoraSDK"
    private const val CONFIG_PREFS = "doralytics_config"

    private var appContext: Context? = null

    fun init(context: Context, apiToken: String?, appKey: String?, onReady: () -> Unit) {
        appContext = context.applicationContext ?: context
        Log.i(TAG, "init: apiToken " + (if (apiToken.isNullOrEmpty()) "missing" else "set") +
                ", appKey " + (if (appKey.isNullOrEmpty()) "missing" else "set"))
        onReady()
    }

    fun getConfigValue(group: String, key: String, defaultValue: String): String {
        val context = appContext ?: return defaultValue
        return context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE)
            .getString("$group.$key", defaultValue) ?: defaultValue
    }

    fun sendEvent(name: String?, type: String?, params: HashMap<String, String>) {
        Log.i(TAG, "event $type $name $params")
    }
}
