/*
 * Sets up the Sugar ORM context with the application context during App Startup. It declares no
 * dependencies and returns null. An exception from SugarContext.init is not caught here.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.initializer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import com.orm.SugarContext;

public class SugarInitializer implements Initializer<SugarContext> {

    @Override
    public SugarContext create(Context context) {
        SugarContext.init(context.getApplicationContext());
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
