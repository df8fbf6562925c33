// Stand-in for the Calldorado caller-ID SDK (not served by any registry): consent, colours and
// started state kept in preferences, the after-call screen and a number search with no server.
package com.calldorado;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.calldorado.ui.views.custom.CalldoradoCustomView;

import java.util.HashMap;
import java.util.Map;

public final class Calldorado {

    public enum Condition { EULA, PRIVACY_POLICY }

    public enum ColorElement { MainColor, NavigationColor, TabIconButtonTextColor, FeatureBgColor }

    /** Answer of a number search: the number asked, the raw answer and whether it is spam. */
    public interface CalldoradoSearchResultCallback {
        void onSearchResult(String number, String result, boolean isSpam);
    }

    static final String PREFS = "calldorado_stand_in";
    static final String KEY_STARTED = "started";

    /** The app's view for the after-call screen, shown by CalldoradoAfterCallActivity. */
    static CalldoradoCustomView afterCallView;

    private Calldorado() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Accepts (or withdraws) the conditions. */
    public static void acceptConditions(Context context, HashMap<Condition, Boolean> conditions) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<Condition, Boolean> entry : conditions.entrySet()) {
            editor.putBoolean(entry.getKey().name(), Boolean.TRUE.equals(entry.getValue()));
        }
        editor.apply();
    }

    /** Sets the colours of the SDK's screens. */
    public static void setColors(Context context, HashMap<ColorElement, Integer> colors) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<ColorElement, Integer> entry : colors.entrySet()) {
            editor.putInt(entry.getKey().name(), entry.getValue());
        }
        editor.apply();
    }

    static int color(Context context, ColorElement element, int fallback) {
        return prefs(context).getInt(element.name(), fallback);
    }

    static boolean isAccepted(Context context, Condition condition) {
        return prefs(context).getBoolean(condition.name(), false);
    }

    /** Starts the SDK; it runs only once both conditions are accepted. */
    public static void start(Context context) {
        boolean accepted = isAccepted(context, Condition.EULA) && isAccepted(context, Condition.PRIVACY_POLICY);
        prefs(context).edit().putBoolean(KEY_STARTED, accepted).apply();
    }

    static boolean isStarted(Context context) {
        return prefs(context).getBoolean(KEY_STARTED, false);
    }

    /** Hands over the app's after-call view and opens the after-call screen (SDK started only). */
    public static void openAfterCall(Context context, CalldoradoCustomView view) {
        if (!isStarted(context)) {
            return;
        }
        afterCallView = view;
        Intent intent = new Intent(context, CalldoradoAfterCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the SDK's settings screen. */
    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, CalldoradoSettingsActivity.class));
    }

    /** Looks a number up. With no server every number is "not spam"; the answer comes later on the main thread. */
    public static void search(Context context, String number, boolean search, CalldoradoSearchResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSearchResult(number, null, false));
    }

    /** Refreshes the SDK after the app's premium state changed; the stand-in holds nothing to refresh. */
    public static void refresh(Activity activity) {
    }

    /** Call-screening setup of the SDK; the app requests the role itself, so the stand-in has nothing to do. */
    public static void requestCallScreening(Activity activity, boolean legacy, Object callback) {
    }
}
