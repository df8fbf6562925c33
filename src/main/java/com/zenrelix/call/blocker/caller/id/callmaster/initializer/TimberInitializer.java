/*
 * Plants a CallMasterApp.ReleaseTree into Timber during App Startup, so later Timber log calls,
 * such as those in the premium and splash screens, go through that tree. It declares no
 * dependencies and returns null.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.initializer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class TimberInitializer implements Initializer<Timber> {

    @NonNull
    @Override
    public Timber create(@NonNull Context context) {
        Timber.plant(new CallMasterApp.ReleaseTree());
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
