/*
 * Initializes the default FirebaseApp during App Startup and declares no dependencies. Unlike most
 * sibling initializers, it returns the instance that FirebaseApp.initializeApp gives back.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.initializer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.List;

public class FirebaseInitializer implements Initializer<FirebaseApp> {

    @NonNull
    @Override
    public FirebaseApp create(@NonNull Context context) {
        return FirebaseApp.initializeApp(context);
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
