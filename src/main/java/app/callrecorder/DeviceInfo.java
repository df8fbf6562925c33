/*
 * Static helpers that report device, operator and app version details as strings or numbers.
 */
package app.callrecorder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import app.logging.Logger;

public class DeviceInfo {
    // mobile country code: first three digits of the operator numeric
    public static int getMobileCountryCode(Context context) {
        // Returns 0 when the operator numeric is empty, shorter than three characters or not
        // numeric, because the exception is caught and logged.
        int code = 0;
        try {
            String operator = TelephonyUtils.getOperatorNumeric(context);
            if (!TextUtils.isEmpty(operator)) {
                code = Integer.parseInt(operator.substring(0, 3));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return code;
    }

    /**
     * Returns an empty string when the package info cannot be read.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            packageInfo = null;
        }
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return "";
    }

    /**
     * Avoids naming the maker twice. Manufacturer acme with model Acme X1 gives Acme X1, and with
     * model X1 it also gives Acme X1.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.getDefault()).startsWith(manufacturer.toLowerCase(Locale.getDefault()))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Upper-cases only the first character. Null or empty input gives an empty string.
     */
    public static String capitalize(String text) {
        if ((text == null) || (text.length() == 0)) {
            return "";
        }
        char first = text.charAt(0);
        if (Character.isUpperCase(first)) {
            return text;
        }
        return Character.toUpperCase(first) + text.substring(1);
    }
}
