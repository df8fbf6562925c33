package com.zenrelix.call.blocker.caller.id.callmaster.premium;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

import timber.log.Timber;

public class PremiumSplashScreenActivity extends AppCompatActivity {
    public PremiumSplashScreenActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // If even super.onCreate throws, log and finish without registering the layout listener.
        try {
            super.onCreate(savedInstanceState);
            Timber.d("Started...");
        } catch (OutOfMemoryError e) {
            Timber.e(e);
            this.finish();
            return;
        } catch (Exception e) {
            Timber.e(e);
            this.finish();
            return;
        }
        View contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new PremiumSplashScreenActivity$LayoutReadyListener(this, contentView));
    }

    public void openMainScreen() {
        Timber.d("Start main screen...");
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(335544320);

        // A failed start is only logged. finish still runs, so the splash never stays on screen.
        try {
            this.startActivity(intent);
        } catch (Exception e) {
            Timber.e(e);
        }

        this.finish();
    }
}
