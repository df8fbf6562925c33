/*
 * Receives a broadcast carrying a "referrer" string extra, logs it, and saves it into the
 * preference store through setReferrerUri.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.logging.Logger;

import app.audio.PreferenceStore;

public class InstallReferrerReceiver extends BroadcastReceiver {
     @Override
     public void onReceive(Context context, Intent intent) {
         Logger.d("Referrer received!");
         String referrer = intent.getStringExtra("referrer");
         Logger.d("Referrer value: %s", referrer);
         // Null or empty referrers are skipped, so a blank broadcast never overwrites a value
         // saved earlier.
         if (!TextUtils.isEmpty(referrer)) {
             PreferenceStore.getInstanceWithContext(context).setReferrerUri(referrer);
         }
     }
}
