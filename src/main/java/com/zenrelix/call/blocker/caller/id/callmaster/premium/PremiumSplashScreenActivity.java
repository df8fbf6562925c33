/*
 * Shows a splash screen and then moves on to MainActivity. After the content view's first layout
 * pass, a listener removes itself and posts a call to openMainScreen 500 ms later. openMainScreen
 * starts MainActivity and finishes the splash. If super.onCreate throws, the error is logged and
 * the activity finishes without scheduling anything.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.premium;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

import timber.log.Timber;

public class PremiumSplashScreenActivity extends AppCompatActivity {
    public PremiumSplashScreenActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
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
        // android.R.id.content is the window's content frame. Watching its layout makes the 500 ms
        // delay start after the first layout pass rather than at creation.
        View contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this, contentView));
    }

    public void openMainScreen() {
        Timber.d("Start main screen...");
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(335544320);

        try {
            this.startActivity(intent);
        } catch (Exception e) {
            Timber.e(e);
        }

        // Reached whether or not startActivity threw, so the splash screen closes either way.
        this.finish();
    }

    public static class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final PremiumSplashScreenActivity activity;
        private final View view;

        public LayoutReadyListener(PremiumSplashScreenActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        private void scheduleOpenMain() {
            this.activity.openMainScreen();
        }

        public void onGlobalLayout() {
            // Unregisters before posting, so later layout passes cannot schedule openMainScreen a
            // second time.
            this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            (new Handler()).postDelayed(() -> invokeOpenMain(this), 500L);
        }

        public static void invokeOpenMain(LayoutReadyListener listener) {
            listener.scheduleOpenMain();
        }
    }
}
