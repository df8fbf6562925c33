/*
 * Starts the Google Mobile Ads SDK during App Startup, passing the application context, and
 * declares no dependencies. Initialization finishes asynchronously, and the completion listener
 * hands the resulting status to logInitStatus. An exception thrown synchronously by
 * MobileAds.initialize is reported through AnalyticsLogger and swallowed. create returns null in
 * every case.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.initializer;

import android.content.Context;

import app.audio2.AnalyticsLogger;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.List;

public class AdsInitializer implements Initializer<MobileAds> {

    @NonNull
    @Override
    public MobileAds create(@NonNull Context context) {
        try {
            MobileAds.initialize(context.getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Runs later, when the SDK reports completion, not during create.
                    logInitStatus(initializationStatus);
                }
            });
        } catch (Exception e) {
            AnalyticsLogger.recordException(e);
        }
        return null;
    }

    // The initialization status is not inspected.
    public static void logInitStatus(InitializationStatus status) {
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }

}
