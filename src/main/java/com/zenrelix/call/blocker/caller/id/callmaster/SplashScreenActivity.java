/*
 * Entry screen that runs app initialization, then forwards to the setup wizard on first launch or
 * to MainActivity otherwise. It finishes itself in both cases so it does not stay in the back
 * stack. Errors during startup are logged and close the screen.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.call.blocker.caller.id.callmaster.wizard.WizardActivity;

import app.calllog.Prefs;

import app.logging.Logger;

public class SplashScreenActivity extends AppCompatActivity {

    public SplashScreenActivity() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            Logger.debug("Started...");

            app.startup.AppInitializer.initialize(this);
            routeToNextScreen();
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            this.finish();
        } catch (Exception e) {
            Logger.logException(e);
            this.finish();
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        Logger.debug("OnNewIntent");

        // A new intent to a running splash screen routes again without reinitializing.
        routeToNextScreen();
    }

    public void routeToNextScreen() {
        Logger.debug("Start main screen...");
        if (Prefs.isFirstLaunch(this)) {
            Intent i = new Intent(this, WizardActivity.class);
            // SINGLE_TOP avoids a second wizard if one is already on top.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            this.finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TOP brings an existing MainActivity forward and removes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Logger.logException(e);
            }
            this.finish();
        }
    }

}
