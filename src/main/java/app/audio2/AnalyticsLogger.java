/*
 * Wraps Firebase Crashlytics and Analytics in static helpers that create their instances on first
 * use and keep them in static fields. logMessage and recordException first run initCrashReporter,
 * and they do nothing while no Crashlytics instance can be obtained. logEvent gets the Analytics
 * instance from the first context it is given, and it logs any failure through Timber instead of
 * throwing.
 */
package app.audio2;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import timber.log.Timber;

public class AnalyticsLogger {
    public static FirebaseCrashlytics crashReporter;
    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * FirebaseCrashlytics.getInstance throws IllegalStateException when the default app is not
     * initialized. It is then retried once after FirebaseApp.initializeApp. With no app instance
     * (or no Firebase options to initialize one from), crashReporter stays null.
     */
    public static void initCrashReporter() {
        if (crashReporter == null) {
            try {
                crashReporter = FirebaseCrashlytics.getInstance();
            } catch (IllegalStateException e) {
                CallMasterApp app = CallMasterApp.getInstance();
                if (app != null && FirebaseApp.initializeApp(app) != null) {
                    crashReporter = FirebaseCrashlytics.getInstance();
                }
            }
        }
    }

    public static void logMessage(String message) {
        initCrashReporter();
        if (crashReporter != null) {
            crashReporter.log(message);
        }
    }

    public static void logEvent(Context context, String key) {
        try {
            // Only the first call's context is used to get the instance; once the field is set,
            // later contexts are ignored.
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            }
            // Events are logged by name only, with null parameters.
            firebaseAnalytics.logEvent(key, null);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public static void recordException(Throwable throwable) {
        initCrashReporter();
        if (crashReporter != null) {
            crashReporter.recordException(throwable);
        }
    }
}
