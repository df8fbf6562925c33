/*
 * Finds a lowercase two-letter country code. It tries the SIM country first, then the network
 * country (on CDMA phones, a carrier property mapped through RegionStore), then the first
 * configured locale. A source counts only if it has exactly two characters; otherwise the next
 * source is tried. When every source fails, the caller's flag picks "us" or an empty string.
 */
package app.callblock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;

import app.callrecorder.RegionStore;
import app.logging.Logger;

public class CountryCodeResolver {

    public static String getCountryCode(Context context, boolean fallbackToUs) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (telephonyManager != null) {
            String networkCountryIso;
            String simCountryIso = telephonyManager.getSimCountryIso();
            // A SIM value such as "GB" returns "gb" at once; null or any other length falls
            // through to the network check.
            if (simCountryIso != null && simCountryIso.length() == 2) {
                return simCountryIso.toLowerCase();
            }
            // CDMA phones do not report a reliable network country
            if (telephonyManager.getPhoneType() == 2) {
                networkCountryIso = readCarrierCountryProperty();
            } else {
                networkCountryIso = telephonyManager.getNetworkCountryIso();
            }
            if (networkCountryIso != null && networkCountryIso.length() == 2) {
                return networkCountryIso.toLowerCase();
            }
        }
        // API 24 and later read the first entry of the locale list; older versions use the single
        // locale field.
        String country = Build.VERSION.SDK_INT >= 24 ? context.getResources().getConfiguration().getLocales().get(0).getCountry() : context.getResources().getConfiguration().locale.getCountry();
        if (country == null || country.length() != 2) {
            return fallbackToUs ? "us" : "";
        }
        return country.toLowerCase();
    }

    @SuppressLint("PrivateApi")
    public static String readCarrierCountryProperty() {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // the first three digits of the operator code are the mobile country code
            return RegionStore.getCountryCode(Integer.parseInt(((String) cls.getMethod("get", String.class).invoke(cls, "ro.cdma.home.operator.numeric")).substring(0, 3)));
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException unused) {
            return null;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
