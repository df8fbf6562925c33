/*
 * Covers the routing that comes before the main screen. SplashScreenActivity picks the wizard or
 * MainActivity from the first-launch flag, WizardActivity steps through terms, setup and the
 * overlay page, and the stored install referrer decides how page 2 looks. newProcess clears the
 * static caches the app keeps (trackers, premium config, referrer helper) and rebinds the
 * database, so nothing from earlier tests carries over. storeReferrer must run before the wizard
 * is built so the wizard can read the campaign. started returns the class name of the next
 * activity the given activity launched.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.data.InstallReferrerReceiver;
import com.zenrelix.call.blocker.caller.id.callmaster.wizard.WizardActivity;

import app.calllog.InstallReferrerHelper;
import app.calllog.Prefs;
import app.calllog.TrackerProvider;
import app.premium.PremiumConfig;
import app.wizard.WizardPage3Fragment;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The splash, the first-launch wizard and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** A new process on a fresh install: the app's caches of earlier tests' stores are dropped. */
    @Before
    public void newProcess() {
        // Nulling these statics makes the app build them again against this test's application.
        TrackerProvider.trackers = null;
        SugarContext.init(app);
        PremiumConfig.instance = null;
        InstallReferrerHelper.instance = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void storeReferrer(String referrer) {
        // Calls onReceive directly with the install-referrer action and extra, as the system
        // broadcast would.
        new InstallReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
    }

    /** The first launch opens the wizard, later ones the main screen; the splash finishes either way. */
    @Test
    public void splashRoutes() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A fresh install still has the first-launch flag set, so the splash opens the wizard.
        assertEquals(WizardActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        Prefs.setFirstLaunch(app, false);
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masking keeps only CLEAR_TOP, so the check holds whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(splash.isFinishing());
    }

    /**
     * The terms gate Continue; the referrer the Play Store broadcast names a recorder
     * campaign, so page 2 hides the caller-ID row; page 2 sets up the notification channels; the
     * overlay page leads to the main screen, after which the splash skips the wizard.
     */
    @Test
    public void wizardToMainScreen() {
        storeReferrer("utm_source=google-play&utm_campaign=call_recorder_2");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // a fresh install has no channels (the notification manager outlives Robolectric's tests)
        notifications.getNotificationChannels().forEach(c -> notifications.deleteNotificationChannel(c.getId()));
        // The controller is kept so the wizard can be recreated later to mimic a rotation.
        ActivityController<WizardActivity> controller = Robolectric.buildActivity(WizardActivity.class).setup();
        WizardActivity wizard = controller.get();
        idle();
        // Opening the wizard has given the referrer helper a client.
        assertNotNull(InstallReferrerHelper.getInstance().referrerClient);
        View next = wizard.findViewById(R.id.wizard_next);
        // Continue stays disabled until the terms box is checked.
        assertFalse(next.isEnabled());
        assertTrue(((TextView) wizard.findViewById(R.id.pp_link)).getMovementMethod() instanceof LinkMovementMethod);
        wizard.findViewById(R.id.tos_checkbox).performClick();
        assertTrue(next.isEnabled());

        next.performClick();
        idle();
        assertEquals(View.GONE, wizard.findViewById(R.id.callerid_row).getVisibility());
        // Reaching page 2 has created notification channels, all of which were deleted above.
        assertFalse(notifications.getNotificationChannels().isEmpty());
        wizard = controller.recreate().get(); // a rotation stays on page 2
        next = wizard.findViewById(R.id.wizard_next);
        // page still reads 2 after the recreation, and Continue stays enabled there.
        assertEquals(2, wizard.page);
        assertTrue(next.isEnabled());

        next.performClick();
        idle();
        // Two more Continues reach the overlay page, which asks the system's overlay settings
        // screen for a result.
        next.performClick();
        idle();
        ShadowActivity.IntentForResult overlay = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.intent.getAction());
        // Even a CANCELED answer moves on to MainActivity and finishes the wizard.
        shadowOf(wizard).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        idle();
        Intent main = shadowOf(wizard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(wizard.isFinishing());

        shadowOf(app).grantPermissions(MainScreenTest.ASKED);
        // With permissions granted, MainActivity is opened from the wizard's intent; after that
        // the splash goes straight to MainActivity.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(splash));
    }

    /** Longer-word languages get the stacked page 2; other campaigns keep the caller-ID row; skip=1 opens the overlay page. */
    @Test
    public void wizardVariants() {
        // Locale.setDefault is JVM-wide, so the old default is saved here and restored in finally,
        // keeping German out of later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        try {
            // A campaign that is not the recorder one keeps the caller-ID row visible, and German
            // lays it out vertically.
            storeReferrer("utm_source=google-play&utm_campaign=call_blocker");
            WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
            wizard.findViewById(R.id.tos_checkbox).performClick();
            wizard.findViewById(R.id.wizard_next).performClick();
            idle();
            LinearLayout row = wizard.findViewById(R.id.callerid_row);
            assertEquals(View.VISIBLE, row.getVisibility());
            assertEquals(LinearLayout.VERTICAL, row.getOrientation());
        } finally {
            Locale.setDefault(before);
        }

        // skip=1 makes the wizard start on WizardPage3Fragment, the overlay page, instead of the
        // terms page.
        WizardActivity overlayOnly = Robolectric.buildActivity(WizardActivity.class,
                new Intent(app, WizardActivity.class).putExtra("skip", 1)).setup().get();
        Fragment page = overlayOnly.getSupportFragmentManager().findFragmentById(R.id.wizard_container);
        assertTrue(page instanceof WizardPage3Fragment);
    }
}
