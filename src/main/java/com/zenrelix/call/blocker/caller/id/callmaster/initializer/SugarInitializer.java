package com.zenrelix.call.blocker.caller.id.callmaster.initializer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import me.b_2;

public class SugarInitializer implements Initializer<b_2> {

    @Override
    public b_2 create(Context context) {
        // Passes the application context. create always returns null.
        b_2.e(context.getApplicationContext());
        return null;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
