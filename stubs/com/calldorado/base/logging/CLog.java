package com.calldorado.base.logging;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Calldorado ads-base logger (the SDK is served by no registry). Writes to
 * android.util.Log under the caller's tag while logging is enabled; AdsAPI.init and
 * CDFQWCBReceiver set the flag from the "ad_cfg_qwcb" preference. Errors are always written.
 */
public final class CLog {
    private static final CLog INSTANCE = new CLog();
    private static volatile boolean loggingEnabled;

    private CLog() {
    }

    public static CLog getInstance(Context context) {
        return INSTANCE;
    }

    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void log(String tag, String message) {
        if (loggingEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    /** Error message. */
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
