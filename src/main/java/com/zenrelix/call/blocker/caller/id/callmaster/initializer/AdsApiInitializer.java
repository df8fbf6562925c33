/*
 * Initializes the AdsAPI library as an App Startup component with no dependencies. Any exception
 * from AdsAPI.init is reported through AnalyticsLogger.recordException and swallowed, so startup
 * carries on. create returns null.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.initializer;

import android.content.Context;

import app.audio2.AnalyticsLogger;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.calldorado.ads.adsapi.AdsAPI;

import java.util.Collections;
import java.util.List;

public class AdsApiInitializer implements Initializer<AdsAPI> {

    @NonNull
    @Override
    public AdsAPI create(@NonNull Context context) {
        try {
            AdsAPI.init(context);
        } catch (Exception e) {
            AnalyticsLogger.recordException(e);
        }
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
