/*
 * Toggles a stored logging flag when a broadcast with the action "cfgAdQWCB" arrives
 * (case-insensitive), applies the new value to CLog and shows it in a toast.
 */
package com.calldorado.base.logging

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CDFQWCBReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && context != null && "cfgAdQWCB".equals(intent.action, true)) {
            CoroutineScope(Dispatchers.Default).launch {
                val p = context.getSharedPreferences("ad_module_prefs", Context.MODE_PRIVATE)
                val v = p.getBoolean("ad_cfg_qwcb", false)
                // The negated value is both stored and passed to CLog, so each broadcast flips
                // logging; a missing key reads as false, so the first broadcast turns logging on.
                p.edit().putBoolean("ad_cfg_qwcb", !v).apply()
                CLog.getInstance(context).setLoggingEnabled(!v)
                // The preference work runs on a background dispatcher, and the toast is switched
                // to the main thread to be shown.
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "isCfgAdQWCB=${!v}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
