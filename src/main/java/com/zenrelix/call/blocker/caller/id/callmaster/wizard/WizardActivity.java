package com.zenrelix.call.blocker.caller.id.callmaster.wizard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.audio.PreferenceStore;
import app.calllog.InstallReferrerHelper;
import app.logging.Logger;
import app.wizard.PageResult;
import app.wizard.PermissionsWarningFragment;
import app.wizard.WizardCallback;
import app.wizard.WizardPage1Fragment;
import app.wizard.WizardPage2Fragment;
import app.wizard.WizardPage3Fragment;
import app.wizard.WizardRefreshRunnable;
import app.wizard.WizardUpdateRunnable;

/**
 * First-launch wizard: page 1 (terms; Continue works only once they are accepted), page 2 (the
 * permissions asked for), page 3 (display over other apps). It ends in the main screen, which
 * clears the first-launch flag, so leaving the wizard before shows it again on the next start.
 * Opened with the extra skip=1 (overlay banner of the main screen) it shows page 3 only.
 */
public class WizardActivity extends AppCompatActivity implements WizardCallback {
    public static final int REQUEST_OVERLAY = 1201;

    /**
     * Campaign of the install (utm_campaign of the stored install referrer), taken when page 2
     * opens; InstallReferrerHelper.getSourceType reads it.
     */
    public static String campaignName = null;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Button nextButton;
    public int page = 1;
    public boolean termsAccepted = false;

    public static void finishToMainStatic(WizardActivity activity) {
        activity.finishToMain();
    }

    public static void openOverlayStatic(WizardActivity activity) {
        activity.openOverlay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        InstallReferrerHelper.getInstance().startConnection(this);
        nextButton = findViewById(R.id.wizard_next);
        nextButton.setOnClickListener(v -> onNextClick());
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt("page", 1);
            termsAccepted = savedInstanceState.getBoolean("termsAccepted", false);
            updateNextButton();
        } else {
            showPage(getIntent().getIntExtra("skip", 0) == 1 ? 3 : 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
        outState.putBoolean("termsAccepted", termsAccepted);
    }

    /**
     * Page 1 reports whether the terms box is ticked in the third argument.
     */
    @Override
    public void onPageResult(PageResult pageAudio, PageResult pageScreening, PageResult pageNewUi) {
        if (pageNewUi != null) {
            termsAccepted = pageNewUi.accepted;
        }
        updateNextButton();
    }

    public void showPage(int number) {
        page = number;
        Fragment fragment;
        if (number == 1) {
            fragment = new WizardPage1Fragment();
        } else if (number == 2) {
            String referrer = PreferenceStore.getInstanceWithContext(this).getReferrerUri();
            if (referrer != null) {
                campaignName = Uri.parse("?" + referrer).getQueryParameter("utm_campaign");
            }
            fragment = new WizardPage2Fragment();
        } else {
            fragment = new WizardPage3Fragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.wizard_container, fragment)
                .commitAllowingStateLoss();
        updateNextButton();
    }

    public void updateNextButton() {
        if (nextButton != null) {
            nextButton.setEnabled(page != 1 || termsAccepted);
        }
    }

    public void onNextClick() {
        if (page == 1) {
            if (termsAccepted) {
                showPage(2);
            }
        } else if (page == 2) {
            // Page 3 only asks for the overlay permission, so it is left out once that is granted.
            if (PermissionsWarningFragment.hasOverlayPermission(this)) {
                finishToMain();
            } else {
                showPage(3);
            }
        } else {
            handler.post(new WizardUpdateRunnable(this));
        }
    }

    private void openOverlay() {
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(intent, REQUEST_OVERLAY);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
            finishToMain();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen sends no result: whatever was chosen there, the wizard is done.
        if (requestCode == REQUEST_OVERLAY) {
            handler.post(new WizardRefreshRunnable(this));
        }
    }

    private void finishToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
        finish();
    }
}
