/*
 * Hosts the premium screen by putting a PremiumFragment into the fragment_holder view. It reads a
 * caller class key and a fullscreen flag from the launching intent's extras and keeps the key for
 * getCallerClassKey. It passes the fullscreen flag to the fragment along with is_reminder, which
 * is always true.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.premium;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.premium.PremiumFragment;

import timber.log.Timber;

public class PremiumActivity extends AppCompatActivity {
    public String callerClassKey = null;
    public boolean isFullscreen = false;

    public PremiumActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, so finishing on the out-of-memory path below reports
        // RESULT_CANCELED to any caller waiting for a result.
        this.setResult(RESULT_CANCELED);

        try {
            this.setContentView(R.layout.premium_activity);
        } catch (OutOfMemoryError e) {
            Timber.e(e);
            this.finish();
            return;
        }

        Intent intent = this.getIntent();
        Bundle param = intent.getExtras();
        // Without extras, callerClassKey stays null and isFullscreen stays false, and the fragment
        // is still shown.
        if(param != null)
        {
            callerClassKey = param.getString("caller_class_key");
            isFullscreen = param.getBoolean("is_fullscreen", false);
        }
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

        Fragment frag = new PremiumFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_reminder", true);
        args.putBoolean("is_fullscreen", isFullscreen);
        frag.setArguments(args);
        ft.replace(R.id.fragment_holder, frag, "PremiumFragment");
        ft.commitAllowingStateLoss();
    }

    public String getCallerClassKey()
    {
        return callerClassKey;
    }
}
