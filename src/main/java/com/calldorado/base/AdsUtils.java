/*
 * Holds a process-wide test-mode flag and reads the API token and app key from the app's manifest
 * meta-data.
 */
package com.calldorado.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AdsUtils {
    public static final AdsUtils instance = new AdsUtils();
    /**
     * Defaults to false; createAdRequest reads it through isTestMode.
     */
    public static boolean testMode;

    private AdsUtils() {
    }


    public final boolean isTestMode() {
        return testMode;
    }

    /**
     * A missing meta-data bundle or package lookup failure is printed and returns an empty string,
     * while a bundle lacking the key returns null.
     */
    public final String getApiToken(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String string = ai.metaData.getString("com.calldorado.apiToken");
            return string;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final String getAppKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String string = ai.metaData.getString("com.calldorado.appKey");
            return string;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
