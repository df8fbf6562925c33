/*
 * An empty activity: it only calls the superclass onCreate and keeps its simple class name, looked
 * up through Kotlin reflection, in tag.
 */
package com.calldorado.ads.adsapi.ui;

import android.app.Activity;
import android.os.Bundle;

import kotlin.jvm.internal.Reflection;

public final class AdsDebugActivity extends Activity {
    public final String tag = Reflection.getOrCreateKotlinClass(AdsDebugActivity.class).getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
