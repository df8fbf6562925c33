/*
 * Checks the exit, privacy and premium activities by clicking their buttons and reading the result
 * code their shadows record, plus the premium tab of MainActivity opened through
 * MainScreenTest.open. Each test starts from the same reset as MainScreenTest: the database is
 * bound to the current application and the premium config and SKU cache are cleared. premiumScreen
 * builds PremiumActivity with the caller extra it answers by. Purchase starts are observed in two
 * ways: a local receiver counts start-purchase broadcasts, and a Timber tree counts the log lines
 * the billing flow writes when it launches.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;

import app.audio.PreferenceStore;
import app.premium.PremiumConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

/** The exit, privacy and premium screens. */
@RunWith(RobolectricTestRunner.class)
public class PremiumScreensTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // Same reset as MainScreenTest.newProcess; premiumTab sets skuDetails itself after it.
        SugarContext.init(app);
        PremiumConfig.instance = null;
        CallMasterApp.skuDetails = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OK answers RESULT_OK; cancel and Back answer RESULT_CANCELED. */
    @Test
    public void exitDialogAnswers() {
        // A fresh activity for each button, since every answer finishes the activity that gave it.
        ExitDialogActivity exit = Robolectric.buildActivity(ExitDialogActivity.class).setup().get();
        exit.findViewById(R.id.ok_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());

        exit = Robolectric.buildActivity(ExitDialogActivity.class).setup().get();
        exit.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());

        exit = Robolectric.buildActivity(ExitDialogActivity.class).setup().get();
        exit.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());
    }

    /** The policy text is rendered from HTML, its link can be followed; Accept answers OK, Decline and Back CANCELED. */
    @Test
    public void privacyScreen() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        String text = ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString();
        // The text must have been parsed from HTML: it begins with the heading and keeps no raw
        // tags.
        assertTrue(text.startsWith("Privacy") && !text.contains("<b>"));
        TextView link = privacy.findViewById(R.id.privacy_link);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        // Exactly one URLSpan covers the link text, so a tap has one target.
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
        privacy.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        assertTrue(privacy.isFinishing());

        privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.cancel_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(privacy).getResultCode());
        privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(privacy).getResultCode());
    }

    /**
     * A null caller leaves out the caller_class_key extra, so the screen is opened with no caller
     * at all.
     */
    static PremiumActivity premiumScreen(String caller) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class);
        if (caller != null) {
            intent.putExtra("caller_class_key", caller);
        }
        PremiumActivity screen = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** Continue answers CANCELED; Upgrade answers OK to settings callers and starts the purchase for the main screen. */
    @Test
    public void premiumScreenAnswersItsCaller() {
        List<Intent> purchases = new ArrayList<>();
        // Collects every start-purchase broadcast so the upgrade from the main screen can be
        // counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                purchases.add(intent);
            }
        }, new IntentFilter("start_purchase_broadcast"));

        PremiumActivity screen = premiumScreen("MainActivity");
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // For a settings caller, a plan card answers OK and finishes instead of starting a
        // purchase.
        screen = premiumScreen("MemorySettingsActivity");
        screen.findViewById(R.id.card_unlimited_recording).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        screen = premiumScreen("MainActivity");
        // For MainActivity, the upgrade button sends one start-purchase broadcast (0 becomes 1)
        // yet still answers CANCELED, leaving the purchase to the main screen.
        screen.findViewById(R.id.btn_upgrade_2).performClick();
        idle();
        assertEquals(1, purchases.size());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /** Slip: a PremiumFragment whose view is recreated (detached and attached again) shows its content again. */
    @Test
    public void recreatedPremiumViewShowsContent() {
        PremiumActivity screen = premiumScreen(null);
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("PremiumFragment");
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view at once
        // while the fragment instance is kept.
        screen.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        idle();
        assertNotNull(fragment.getView().findViewById(R.id.user_not_premium_layout));
    }

    /**
     * Counts only the messages that begin with the billing flow's launch text, so other Timber
     * output is ignored.
     */
    static long launches(List<String> logged) {
        return logged.stream().filter(m -> m.startsWith("launchPurchaseFlow result")).count();
    }

    /** The premium tab's upgrade and the start-purchase broadcast start the billing flow; a subscriber sees the subscriber layout and its unsubscribe link. */
    @Test
    public void premiumTab() throws Exception {
        List<String> logged = new ArrayList<>();
        // Keeps every message and is planted only around the clicks, so logging while the screen
        // opens is not counted.
        Timber.Tree capture = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logged.add(message);
            }
        };
        // The first SKU from BillingTest.sku() gives the app details to start a purchase with.
        CallMasterApp.skuDetails = BillingTest.sku().get(0);
        MainActivity main = MainScreenTest.open(app);
        main.findViewById(R.id.navigation_premium).performClick();
        idle();
        Timber.plant(capture);
        try {
            main.findViewById(R.id.btn_upgrade_1).performClick();
            assertEquals(1, launches(logged));
            // main screens of earlier tests are still registered, so at least one more launch
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("start_purchase_broadcast"));
            idle();
            assertTrue(launches(logged) > 1);
        } finally {
            // Uprooted in finally because Timber's planted trees are static and would keep
            // collecting in later tests.
            Timber.uproot(capture);
        }

        // Marks the user as subscribed, so the next main screen shows the subscriber layout on its
        // premium tab.
        PreferenceStore.getInstanceWithContext(app).setPremiumSubscriptionKey(true);
        main = MainScreenTest.open(app);
        main.findViewById(R.id.navigation_premium).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_premium_layout).getVisibility());
        assertFalse(main.findViewById(R.id.user_not_premium_layout).isShown());
        main.findViewById(R.id.btn_unsubscribe).performClick();
        // The unsubscribe link opens a VIEW intent on an https address; only the scheme is
        // checked.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }
}
