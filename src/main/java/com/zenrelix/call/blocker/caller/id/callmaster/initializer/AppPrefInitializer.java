/*
 * Prepares three named trackers at startup by calling TrackerProvider.getTracker once for each of
 * the keys "country_app_preferences", "settings_pref" and "callmasterapp".
 */
package com.zenrelix.call.blocker.caller.id.callmaster.initializer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import app.calllog.TrackerProvider;

/**
 * Initializer with no dependencies, so it is not ordered against the other initializers.
 */
public class AppPrefInitializer implements Initializer<Object> {

    @Override
    @NonNull
    public Object create(@NonNull Context context) {
        initPreferences(context);
        return null;
    }

    @Override
    @NonNull
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }

    /**
     * Only the side effects of the getTracker calls matter, because the fetched trackers are
     * discarded and the method returns null.
     */
    public TrackerProvider initPreferences(@NonNull Context context) {
        TrackerProvider.getTracker(context, "country_app_preferences");
        TrackerProvider.getTracker(context, "settings_pref");
        TrackerProvider.getTracker(context, "callmasterapp");
        return null;
    }
}
