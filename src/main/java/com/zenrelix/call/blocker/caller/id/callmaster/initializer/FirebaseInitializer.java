package com.zenrelix.call.blocker.caller.id.callmaster.initializer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import ib.e_2;

import java.util.Collections;
import java.util.List;

public class FirebaseInitializer implements Initializer<e_2> {

    @NonNull
    @Override
    public e_2 create(@NonNull Context context) {
        // Unlike the other initializers there is no try/catch, so an exception propagates out of
        // create.
        return e_2.q(context);
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
