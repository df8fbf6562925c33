/*
 * Premium status is tested through the billing library's own types, with no store. The tests build
 * BillingResult, Purchase and SkuDetails objects and pass them straight to the app's listener
 * classes and to MainActivity.onPurchasesUpdated. They then check PreferenceStore's premium flag,
 * the upgrade text, the logged SDK event and which screen starts. newProcess clears the static
 * PremiumConfig.instance and CallMasterApp.skuDetails before each test, as a new process would.
 * Several results are posted with delays, so the main looper is advanced with idleFor before
 * asserting on started screens.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumSplashScreenActivity;

import app.audio.PreferenceStore;
import app.audio2.BillingPurchaseListener;
import app.audio2.BillingResultListener;
import app.audio2.PurchasesListener;
import app.premium.PremiumConfig;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Premium through the real billing library. There is no store here, so
 * the tests hand the store's answers to the app's own billing callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store every premium assertion reads, shared with the code under test through
     * getInstanceWithContext.
     */
    final PreferenceStore store = PreferenceStore.getInstanceWithContext(app);

    @Before
    public void newProcess() {
        SugarContext.init(app);
        PremiumConfig.instance = null;
        CallMasterApp.skuDetails = null;
    }

    /**
     * In the billing library, response code 0 is OK and 6 is ERROR; the tests use only these two.
     */
    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * An unacknowledged purchase with purchaseState 0 in which only productId varies; token-1 is
     * what the logged event must carry.
     */
    static Purchase purchase(String sku) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseTime\":1,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "signature");
    }

    /**
     * One subscription SKU priced $4.99; the price text is what the upgrade description shows once
     * this list is delivered.
     */
    static List<SkuDetails> sku() throws Exception {
        return Collections.singletonList(new SkuDetails("{\"productId\":\"premium_subscription4\",\"type\":\"subs\","
                + "\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}"));
    }

    /**
     * Runs main-looper tasks due within the given time; idleFor(0) runs only those due now.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Null when nothing was started, so tests can assert that no screen opened.
     */
    static String nextStarted(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Unpaid without a store; the store's purchase list grants premium, an empty OK answer revokes it, an error keeps it. */
    @Test
    public void storeAnswersSetPremium() throws Exception {
        MainActivity main = MainScreenTest.open(app);
        assertFalse(store.isPremiumSubscribed());
        main.findViewById(R.id.navigation_premium).performClick();
        idleFor(0);
        TextView description = main.findViewById(R.id.sub_desc_txt);
        // Before any SKU answer, the description ends with the fallback text.
        assertTrue(description.getText().toString().endsWith(main.getString(R.string.upgrade_desc_fallback)));
        new BillingPurchaseListener(main).onSkuDetailsResponse(result(0), sku());
        idleFor(0);
        assertTrue(description.getText().toString().contains("$4.99"));

        // A query answer naming premium_subscription sets premium at once. The splash start and
        // the finishing of the main screen wait for the 200 ms idle.
        new PurchasesListener(main).onQueryPurchasesResponse(result(0), List.of(purchase("premium_subscription")));
        assertTrue(store.isPremiumSubscribed());
        idleFor(200);
        assertEquals(PremiumSplashScreenActivity.class.getName(), nextStarted(main));
        assertTrue(main.isFinishing());

        main = MainScreenTest.open(app);
        // An ERROR answer with an empty list leaves premium as it was. An OK answer with an empty
        // list, or with an unknown product, clears it.
        new PurchasesListener(main).onQueryPurchasesResponse(result(6), Collections.emptyList());
        assertTrue(store.isPremiumSubscribed());
        new PurchasesListener(main).onQueryPurchasesResponse(result(0), Collections.emptyList());
        assertFalse(store.isPremiumSubscribed());
        new PurchasesListener(main).onQueryPurchasesResponse(result(0), List.of(purchase("other_sku")));
        assertFalse(store.isPremiumSubscribed());
    }

    /**
     * A bought subscription sends the in-app purchase event and is
     * acknowledged; the store's OK makes the user premium and the premium splash opens the main screen.
     */
    @Test
    public void purchaseFlowGrantsPremium() throws Exception {
        MainActivity main = MainScreenTest.open(app);
        // A purchase update logs the app_iap event under the DoraSDK tag with sku, purchase_token
        // and zone. It does not grant premium yet: that waits for the acknowledgement's OK.
        main.onPurchasesUpdated(result(0), List.of(purchase("premium_subscription4")));
        assertTrue(ShadowLog.getLogsForTag("DoraSDK").stream().anyMatch(l -> l.msg.startsWith("event IN_APP_AD_EVENT app_iap")
                && l.msg.contains("sku=premium_subscription4") && l.msg.contains("purchase_token=token-1")
                && l.msg.contains("zone=purchase_page")));
        assertFalse(store.isPremiumSubscribed());

        // The acknowledgement's OK is what sets premium and, after 200 ms, starts the splash.
        new BillingResultListener(main).onAcknowledgePurchaseResponse(result(0));
        assertTrue(store.isPremiumSubscribed());
        idleFor(200);
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumSplashScreenActivity.class.getName(), splash.getComponent().getClassName());

        PremiumSplashScreenActivity shown = Robolectric.buildActivity(PremiumSplashScreenActivity.class, splash)
                .setup().get();
        // Within 500 ms the splash starts the main screen and finishes itself.
        idleFor(500);
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }

    /** On a configured day the store's answer brings the full-screen reminder, once. */
    @Test
    public void reminderOnConfiguredDay() throws Exception {
        // Puts the premium reset 25 hours in the past, that is 90,000,000 ms, more than a day
        // back.
        store.setPremiumResetTimestamp(System.currentTimeMillis() - Duration.ofHours(25).toMillis());
        MainActivity main = MainScreenTest.open(app);
        // Opening the main screen alone starts nothing; the reminder waits for the SKU answer.
        assertNull(nextStarted(main));
        new BillingPurchaseListener(main).onSkuDetailsResponse(result(0), sku());
        Intent reminder = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), reminder.getComponent().getClassName());
        assertTrue(reminder.getBooleanExtra("is_fullscreen", false));

        // A second open and SKU answer start nothing, so the reminder appears once.
        main = MainScreenTest.open(app);
        new BillingPurchaseListener(main).onSkuDetailsResponse(result(0), sku());
        assertNull(nextStarted(main));
    }

    /** Opened by a refused block-list addition, the main screen shows the limit dialog instead of the reminder. */
    @Test
    public void blockListLimitDialog() throws Exception {
        store.setPremiumResetTimestamp(System.currentTimeMillis() - Duration.ofHours(25).toMillis());
        // Grants the permissions MainScreenTest defines, since this test builds MainActivity
        // itself instead of calling open.
        shadowOf(app).grantPermissions(MainScreenTest.ASKED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("SHOW_BLOCK_LIST_LIMITED_DIALOG", true)).setup().get();
        idleFor(0);
        new BillingPurchaseListener(main).onSkuDetailsResponse(result(0), sku());
        idleFor(500);
        // The dialog is found by its fragment tag, and no activity was started, so the dialog took
        // the reminder's place.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("BlockListLimitedDialogFragment"));
        assertNull(nextStarted(main));
    }
}
