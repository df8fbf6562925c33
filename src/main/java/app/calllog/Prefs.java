/*
 * Static helpers that read and write two persisted values: an install referrer string and a
 * first-launch flag. Each value lives in a store obtained from TrackerProvider.getTracker, with
 * the store id and key decoded by StringDecryptor at each call. Every method catches and logs its
 * exceptions, so callers never see a failure, only a fallback value.
 */
package app.calllog;

import android.content.Context;

import app.prefs.PreferencesEditor;
import app.logging.Logger;
import app.crypto.StringDecryptor;

public class Prefs {

    /**
     * These four key strings are decoded once, when the class loads; the accessors below decode
     * their own ids on each call instead.
     */
    public static final String preferenceKeyA = StringDecryptor.decodeString(-70849418494918L);
    public static final String preferenceKeyB = StringDecryptor.decodeString(-70909548037062L);
    public static final String preferenceKeyC = StringDecryptor.decodeString(-70711979541446L);
    public static final String preferenceKeyD = StringDecryptor.decodeString(-70767814116294L);

    /**
     * Returns null both when nothing is stored and when reading fails.
     */
    public static String getReferrer(Context context) {
        String referrer = null;
        try {
            referrer = TrackerProvider.getTracker(context, StringDecryptor.decodeString(-70600310391750L))
                    .getString(StringDecryptor.decodeString(-70402741896134L), null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return referrer;
    }

    public static void setReferrer(Context context, String referrer) {
        try {
            // Written through the getter's store and key ids, so the value is read back.
            PreferencesEditor editor = TrackerProvider.getTracker(context, StringDecryptor.decodeString(-70600310391750L)).edit();
            editor.putString(StringDecryptor.decodeString(-70402741896134L), referrer);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A missing key reads as true, but an exception makes the method return false, so a failing
     * store reports that this is not a first launch.
     */
    public static boolean isFirstLaunch(Context context) {
        boolean isFirstLaunch = false;
        try {
            isFirstLaunch = TrackerProvider.getTracker(context, StringDecryptor.decodeString(-71433534047174L))
                    .getBoolean(StringDecryptor.decodeString(-71201605813190L), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return isFirstLaunch;
    }

    /**
     * Uses the same store and key ids as isFirstLaunch, so the value written here is the one that
     * method reads.
     */
    public static void setFirstLaunch(Context context, boolean isFirstLaunch) {
        try {
            PreferencesEditor editor = TrackerProvider.getTracker(context, StringDecryptor.decodeString(-71433534047174L)).edit();
            editor.putBoolean(StringDecryptor.decodeString(-71201605813190L), isFirstLaunch);
            editor.apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
