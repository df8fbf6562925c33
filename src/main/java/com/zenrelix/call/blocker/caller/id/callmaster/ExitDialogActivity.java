/*
 * Shows an exit confirmation screen whose OK and Cancel buttons set RESULT_OK or RESULT_CANCELED
 * and then finish, so the launching activity learns the choice from the result. It may also show
 * an interstitial ad when the premium config and the install age allow it.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.premium.PremiumConfig;

import app.ads.InterstitialAdManager;

import app.logging.Logger;

public class ExitDialogActivity extends AppCompatActivity {


    public ExitDialogActivity() {

    }

    /**
     * The result is set before finish so it is delivered with the closing activity; a failure in
     * finish is logged.
     */
    public View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExitDialogActivity.this.setResult(Activity.RESULT_OK);
            try {
                ExitDialogActivity.this.finish();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExitDialogActivity.this.setResult(Activity.RESULT_CANCELED);
            try {
                ExitDialogActivity.this.finish();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result defaults to canceled, so leaving by Back or by any path other than OK reports
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.exit_dialog);

        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelListener);

        View okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(okListener);

        // The ad is shown only when interstitials are enabled in PremiumConfig and
        // InterstitialAdManager's own check finds the install old enough.
        PremiumConfig premiumConfig = PremiumConfig.getInstance();
        if(premiumConfig.isInterstitialsEnabled()) {
            InterstitialAdManager adManager = InterstitialAdManager.getInstance();
            if(adManager.isInstallAgeReached(this)) {
                InterstitialAdManager.getInstance().show(this);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
