/*
 * Builds Google Mobile Ads requests and banner sizes for an AdProfileModel. createAdRequest
 * registers the current device as a test device whenever AdsUtils reports test mode. The id it
 * registers comes from getDeviceId, which uses a fixed id on devices that isEmulator flags and
 * otherwise the upper-case MD5 hex of the Android ID. getAdSize maps the profile's size name onto
 * the matching AdSize constant.
 */
package com.calldorado.ads.dfp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.calldorado.base.AdsUtils;
import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.models.BannerSize;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.AdRequest;

import java.security.MessageDigest;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class UtilsKt {
    /**
     * Any single match on fingerprint, model, manufacturer or product is enough, but brand and
     * device must both start with "generic"; every check is case-sensitive because ignoreCase is
     * false.
     */
    public static final boolean isEmulator() {
        String FINGERPRINT = Build.FINGERPRINT;
        if (StringsKt.startsWith(FINGERPRINT, "generic", false)) {
            return true;
        }
        if (StringsKt.startsWith(FINGERPRINT, "unknown", false)) {
            return true;
        }
        String MODEL = Build.MODEL;
        if (StringsKt.contains(MODEL, "google_sdk", false)) {
            return true;
        }
        if (StringsKt.contains(MODEL, "Emulator", false)) {
            return true;
        }
        if (StringsKt.contains(MODEL, "Android SDK built for x86", false)) {
            return true;
        }
        String MANUFACTURER = Build.MANUFACTURER;
        if (StringsKt.contains(MANUFACTURER, "Genymotion", false)) {
            return true;
        }
        String BRAND = Build.BRAND;
        if (StringsKt.startsWith(BRAND, "generic", false)) {
            String DEVICE = Build.DEVICE;
            if (StringsKt.startsWith(DEVICE, "generic", false)) {
                return true;
            }
        }
        if (Intrinsics.areEqual("google_sdk", Build.PRODUCT)) {
            return true;
        }
        return false;
    }

    @SuppressLint({"HardwareIds"})
    public static final String getDeviceId(Context context) {
        String ANDROID_ID;
        try {
            if (isEmulator()) {
                // Emulators all share this fixed id, so no Android ID is read or hashed for them.
                ANDROID_ID = "B3EEABB8EE11C2BE770B684D95219ECB";
            } else {
                String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                // Upper-casing with Locale.ROOT keeps the hex letters A to F the same on every
                // device locale.
                ANDROID_ID = md5(deviceId).toUpperCase(Locale.ROOT);
            }
        } catch (Exception e) {
            // Any exception while reading the Android ID yields an empty id instead of
            // propagating; a null ID never gets here, because md5 catches its own failure and
            // returns an empty string.
            ANDROID_ID = "";
        }
        return ANDROID_ID;
    }

    public static final String md5(String s) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] bytes = s.getBytes(Charsets.UTF_8);
            instance.update(bytes);
            byte[] digest = instance.digest();
            StringBuffer hexString = new StringBuffer();
            for (byte it : digest) {
                // Masking with 255 turns the signed byte into 0 to 255, so -1 becomes "ff" rather
                // than "ffffffff"; the loop below left-pads single digits, for example 10 gives
                // "a" and then "0a".
                String h = Integer.toHexString(255 & it);
                while (h.length() < 2) {
                    h = '0' + h;
                }
                hexString.append(h);
            }
            // The 16 digest bytes always give 32 lowercase hex characters, two per byte.
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static final AdRequest createAdRequest(Context context, AdProfileModel adProfileModel) {
        if (AdsUtils.instance.isTestMode()) {
            // The test-device list is a global MobileAds setting rather than part of the returned
            // request; outside test mode the existing configuration is left as it is.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(CollectionsKt.listOf(UtilsKt.getDeviceId(context))).build());
        }
        AdRequest build = new AdRequest.Builder().build();
        return build;
    }

    public static final AdSize getAdSize(AdProfileModel adProfileModel) {
        AdSize adSize;
        String size = adProfileModel.getSize();
        if (Intrinsics.areEqual(size, BannerSize.BANNER.name())) {
            adSize = AdSize.BANNER;
        } else if (Intrinsics.areEqual(size, BannerSize.LARGE_BANNER.name())) {
            adSize = AdSize.LARGE_BANNER;
        } else if (Intrinsics.areEqual(size, BannerSize.MEDIUM_RECTANGLE.name())) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else if (Intrinsics.areEqual(size, BannerSize.FULL_BANNER.name())) {
            adSize = AdSize.FULL_BANNER;
        } else if (Intrinsics.areEqual(size, BannerSize.LEADERBOARD.name())) {
            adSize = AdSize.LEADERBOARD;
        } else {
            // Names are compared with the BannerSize constant names, for example "LEADERBOARD";
            // any other value, null included, falls back to SMART_BANNER.
            adSize = AdSize.SMART_BANNER;
        }
        return adSize;
    }
}
