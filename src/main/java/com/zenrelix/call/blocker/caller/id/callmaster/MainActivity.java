/*
 * Runs the app's main screen: a ViewPager2 of pages (dialpad with call history, contacts,
 * blocking, settings and, when enabled, premium) kept in step with a bottom navigation bar, where
 * each page recolours the bar and the status bar. onCreate accepts the Calldorado SDK conditions,
 * inflates the layout, builds the billing client and registers local broadcast receivers. It then
 * starts the permission flow, and only when every permission is granted does initAfterPermissions
 * build the pager adapter and connect billing. The billing callbacks query existing subscriptions
 * and SKU details, update the stored premium flag and decide which startup dialog to show. Other
 * components ask for page refreshes through local broadcasts or the static trigger helpers, and
 * every refresh finds its page by index in whichever of the two adapter fields is set.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import app.premium.PremiumConfig;
import app.premium.PremiumFragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.calldorado.Calldorado;
import com.calldorado.ads.adsapi.AdsAPI;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumSplashScreenActivity;

import app.audio.PreferenceStore;
import app.audio.StorageSettingsFragment;

import app.callrecorder.AppRater;
import app.callrecorder.CacheUtils;
import app.callrecorder.CommonUtils;
import app.callrecorder.RegionStore;
import app.callrecorder.RemoteConfigLoader;

import app.wizard.PermissionsWarningFragment;

import app.audio2.AnalyticsLogger;
import app.audio2.BillingPurchaseListener;
import app.audio2.BillingResultListener;
import app.audio2.CallerPagerAdapter;
import app.audio2.DeleteRecordingsDialogFragment;
import app.audio2.ExtendedPagerAdapter;
import app.audio2.FullRefreshTask;
import app.audio2.LifecycleListener;
import app.audio2.MainActivityRefreshTask;
import app.audio2.MainActivityRunner;
import app.audio2.MainActivityStartTask;
import app.audio2.MainActivityStringRunner;
import app.audio2.OpenPremiumSplashTask;
import app.audio2.PermissionDialogFragment;
import app.audio2.PremiumBannerUpdateTask;
import app.audio2.PremiumReminderDialog;
import app.audio2.ProgressListener;
import app.audio2.PurchasesListener;
import app.audio2.ReportCallback;
import app.audio2.ReportDialogFragment;

import app.ads.BannerAdManager;
import app.ads.InterstitialAdManager;

import app.callblock.BlockSettingsFragment;

import app.contactlist.ContactsListFragment;
import app.contactlist.SharedItemHolder;

import app.calllog.Prefs;

import app.dialpad.DialpadHolder;

import app.logging.Logger;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen with the bottom navigation and its pages.
 */
public class MainActivity extends AppCompatActivity implements CmDialpadFragment.DeleteListener, LifecycleListener, ProgressListener, ReportCallback, PurchasesUpdatedListener {
    /**
     * Adapter used when the premium tab is hidden. It and premiumPagerAdapter are set only by
     * setupPagerAdapter, which always nulls the other one, so every page lookup checks this field
     * first and falls back to the premium one. Both stay null until initAfterPermissions runs, so
     * until then every page helper finds no fragment and does nothing.
     */
    public CallerPagerAdapter freePagerAdapter = null;
    public ExtendedPagerAdapter premiumPagerAdapter = null;
    /**
     * Created while the activity is constructed on the main thread, so everything posted here
     * (permission-denied handling, delayed refreshes, ad loading, the premium splash) runs on the
     * UI thread.
     */
    public final Handler handler = new Handler();
    public ViewPager2 pager;
    public BottomNavigationView bottomNav;
    /**
     * Holds the menu item id of the last selected navigation item, not a page position. The page
     * callback compares against it to decide whether the bar still needs to be moved.
     */
    public int selectedTab;
    public boolean playRecordingFromTop = false;
    /**
     * One-shot flag read from the launch intent; handleStartupDialogs clears it the first time it
     * acts on it.
     */
    public boolean showBlockListLimitedDialog = false;
    public BillingClient billingClient;
    /**
     * Wall-clock milliseconds of the last onStop. Zero means no stop has been recorded, so the
     * first onStart always sees a gap over 60 seconds and reloads ads.
     */
    public long lastStopTimestamp = 0;

    /**
     * Guards completePurchase so its ad reset, analytics event and splash restart happen once per
     * activity instance. Several matching purchases or a second billing answer cannot repeat them.
     */
    public boolean purchaseCompleteCalled = false;
    /**
     * Set by isPremiumPending during initAfterPermissions. It is read and cleared by
     * openPremiumIfPending once the SKU response arrives.
     */
    public boolean premiumPending = false;
    /**
     * Last known call-screening role state. It is only refreshed on Android Q and later where the
     * role exists; otherwise it keeps its previous value, starting at false.
     */
    public boolean callScreeningRoleHeld = false;

    /**
     * Handles taps on the bottom bar. The pager moves only when it is not already on the matching
     * page; returning true lets the bar mark the item as selected, and an unknown id returns
     * false.
     */
    public final BottomNavigationView.OnNavigationItemSelectedListener navItemListener = item -> {

        // Recorded before the pager moves. When setCurrentItem fires onPageSelected, the callback
        // sees this id already stored and skips setSelectedItemId, which would otherwise call this
        // listener again.
        selectedTab = item.getItemId();
        switch (selectedTab) {
            case R.id.navigation_dial: {
                if (pager.getCurrentItem() != 0) {
                    pager.setCurrentItem(0);
                    applyNavTheme(0);
                    hideKeyboard();
                }
                return true;
            }
            case R.id.navigation_contacts: {
                if (pager.getCurrentItem() != 1) {
                    pager.setCurrentItem(1);
                    // Leaving the dialpad page asks it to schedule a refresh without export. The
                    // dial tab itself does not make this call.
                    updateDialpadState(false);
                    applyNavTheme(1);
                    hideKeyboard();
                }
                return true;
            }
            case R.id.navigation_block: {
                if (pager.getCurrentItem() != 2) {
                    pager.setCurrentItem(2);
                    updateDialpadState(false);
                    applyNavTheme(2);
                    hideKeyboard();
                }
                return true;
            }
            case R.id.navigation_settings: {
                if (pager.getCurrentItem() != 3) {
                    pager.setCurrentItem(3);
                    updateDialpadState(false);
                    applyNavTheme(3);
                    hideKeyboard();
                }
                return true;
            }
            case R.id.navigation_premium: {
                if (pager.getCurrentItem() != 4) {
                    pager.setCurrentItem(4);
                    updateDialpadState(false);
                    applyNavTheme(4);
                    hideKeyboard();
                }
                return true;
            }
        }
        return false;
    };

    /**
     * Handles swipes and programmatic page changes. After a swipe, selectedTab still holds the old
     * id, so the bar is moved with setSelectedItemId. That re-enters navItemListener, which
     * updates selectedTab but skips its own block because the pager is already on that page.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // The callback is registered in onCreate before bottomNav is looked up, so any page
            // event that arrives in that window is ignored.
            if (bottomNav == null) {
                return;
            }

            switch (position) {
                case 0:
                    if (selectedTab != R.id.navigation_dial) {
                        bottomNav.setSelectedItemId(R.id.navigation_dial);
                        applyNavTheme(0);
                        hideKeyboard();
                    }
                    break;
                case 1:
                    if (selectedTab != R.id.navigation_contacts) {
                        bottomNav.setSelectedItemId(R.id.navigation_contacts);
                        updateDialpadState(false);
                        applyNavTheme(1);
                        hideKeyboard();
                    }
                    // The interstitial check runs on every selection of pages 1 to 3, whether it
                    // came from a tap or a swipe. Pages 0 and 4 never trigger it.
                    triggerInterstitialAd(MainActivity.this);
                    break;
                case 2:
                    if (selectedTab != R.id.navigation_block) {
                        bottomNav.setSelectedItemId(R.id.navigation_block);
                        updateDialpadState(false);
                        applyNavTheme(2);
                        hideKeyboard();
                    }
                    triggerInterstitialAd(MainActivity.this);
                    break;
                case 3:
                    if (selectedTab != R.id.navigation_settings) {
                        bottomNav.setSelectedItemId(R.id.navigation_settings);
                        updateDialpadState(false);
                        applyNavTheme(3);
                        hideKeyboard();
                    }
                    triggerInterstitialAd(MainActivity.this);
                    break;
                case 4:
                    if (selectedTab != R.id.navigation_premium) {
                        bottomNav.setSelectedItemId(R.id.navigation_premium);
                        updateDialpadState(false);
                        applyNavTheme(4);
                        hideKeyboard();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    public final BroadcastReceiver callHistoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call history refresh message received!");
            // A sender that omits the extra gets the default true, so the expanded call-history
            // item is cleared.
            boolean clearExpandedItem = intent.getBooleanExtra("clear_expanded_item_extra", true);
            refreshCallHistory(clearExpandedItem);
        }
    };

    public final BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Contacts refresh message received!");
            triggerContactsRefresh(MainActivity.this);
        }
    };

    public final BroadcastReceiver blacklistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Blacklist refresh message received!");
            triggerBlacklistRefresh(MainActivity.this);
        }
    };

    public final BroadcastReceiver whitelistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Whitelist refresh message received!");
            triggerWhitelistRefresh(MainActivity.this);
        }
    };

    public final BroadcastReceiver capacityInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Capacity info refresh message received!");
            refreshCapacityInfo();
        }
    };

    public final BroadcastReceiver recordingsDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Recordings deleted message received!");
            updateDialpadState(true);
        }
    };

    public final BroadcastReceiver bannerAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Banner ad message received!");
            triggerBannerAd(MainActivity.this);
        }
    };

    public final BroadcastReceiver startPurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Start purchase message received!");
            startPurchaseFlow();
        }
    };

    public final BroadcastReceiver blockListLimitedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Block list limited message received!");
            triggerBlockListLimitedDialog(MainActivity.this);
        }
    };

    /**
     * Single runnable instance that onStart posts with a 100 ms delay whenever the ad throttle
     * window has passed.
     */
    public final Runnable loadAdsRunnable = new MainActivityStartTask(this);

    /**
     * Static forwarders let objects built with a MainActivity reference, such as the runnables and
     * billing listeners created with this, reach the activity's methods, including the private
     * ones below.
     */
    public static void triggerLoadAds(MainActivity main) {
        main.loadAds();
    }

    public static void triggerQueryPurchases(MainActivity main, BillingResult billingResult, List<Purchase> purchases) {
        main.onPurchasesQueried(billingResult, purchases);
    }

    public static void triggerSkuLoad(MainActivity main) {
        main.loadSkuDetails();
    }

    public static void triggerExistingPurchaseQuery(MainActivity main) {
        main.queryExistingPurchases();
    }

    public static void triggerConsentDialog(MainActivity main) {
        main.showConsentDialog();
    }

    public static void triggerDialpadReset(MainActivity main) {
        main.resetDialpadState();
    }

    public static ViewPager2 getPager(MainActivity main) {
        return main.pager;
    }

    public static int getSelectedTab(MainActivity main) {
        return main.selectedTab;
    }

    public static void setSelectedTab(MainActivity main, int value) {
        main.selectedTab = value;
    }

    public static void triggerContactsRefresh(MainActivity main) {
        main.refreshContactsFragment();
    }

    public static void triggerBlacklistRefresh(MainActivity main) {
        main.refreshBlockFragment();
    }

    public static void triggerWhitelistRefresh(MainActivity main) {
        main.resetBlockFragment();
    }

    public static void triggerNavTheme(MainActivity main, int tabId) {
        main.applyNavTheme(tabId);
    }

    public static void triggerBlockListLimitedDialog(MainActivity main) {
        main.showBlockListLimitedDialog();
    }

    public static void triggerInterstitialAd(MainActivity main) {
        main.showInterstitialAd();
    }

    public static void triggerBannerAd(MainActivity main) {
        main.showBannerAd();
    }

    public static void triggerInitAfterPermissions(MainActivity main) {
        main.initAfterPermissions();
    }

    public static void triggerFullRefresh(MainActivity main) {
        main.refreshAllFragments();
    }

    public static void triggerOpenPremiumSplash(MainActivity main) {
        main.openPremiumSplash();
    }

    public static void triggerShowLoadingDialog(MainActivity main, String message) {
        main.showLoadingDialog(message);
    }

    public static void triggerHandleBillingResult(MainActivity main, BillingResult billingResult) {
        main.handleBillingResult(billingResult);
    }

    public static void triggerPremiumBannerUpdate(MainActivity main) {
        main.refreshPremiumBanner();
    }

    public static void triggerSkuResponse(MainActivity main, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        main.onSkuDetailsResponse(billingResult, skuDetailsList);
    }

    /**
     * Response code 0 (OK) and 7 (item already owned) both mean the user holds the subscription,
     * so the stored premium flag is set and completePurchase runs. Every other code is ignored
     * here.
     */
    private void handleBillingResult(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0 || billingResult.getResponseCode() == 7) {
            PreferenceStore.getInstance().setPremiumSubscriptionKey(true);
            completePurchase();
            Logger.debug("handlePurchase - purchaseComplete() call");
        }
    }

    /**
     * Only asks CacheUtils to clear the cache when it is large; no dialog is shown by this method.
     */
    private void showConsentDialog() {
        CacheUtils.clearCacheIfLarge(this);
    }

    /**
     * Only one SKU is requested in loadSkuDetails, so the first entry is the subscription. It is
     * cached app-wide for startPurchaseFlow and getPurchaseSku, and runOnUiThread posts the banner
     * update only if this callback is off the main thread.
     */
    private void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            Logger.debug("Sku list: %s", skuDetailsList.toString());
            SkuDetails skuDetails = skuDetailsList.get(0);
            CallMasterApp.setSkuDetails(skuDetails);
            runOnUiThread(new PremiumBannerUpdateTask(this));
        }

        // Runs even when no details came back, so the startup dialogs still get decided after a
        // failed or empty SKU query.
        handleStartupDialogs();
    }

    /**
     * Reconciles the stored premium flag with the store's subscription list. A non-empty list
     * while not premium grants premium if any purchase carries one of the three known subscription
     * SKUs. An OK answer with no purchases revokes a stored premium flag. For example, a purchase
     * with skus ["premium_subscription3"] and a false flag sets the flag and schedules the splash
     * restart after 200 ms.
     */
    private void onPurchasesQueried(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            Logger.debug("queryPurchases: Existing purchases - %s", purchases.toString());

            if (!PreferenceStore.getInstance().isPremiumSubscribed()) {
                for (Purchase purchase : purchases) {

                    List<String> oldSkus = purchase.getSkus();
                    for (String oldSku : oldSkus) {
                        if (oldSku.equals("premium_subscription")
                                || oldSku.equals("premium_subscription3")
                                || oldSku.equals("premium_subscription4")) {
                            PreferenceStore.getInstance().setPremiumSubscriptionKey(true);
                            // Can be reached once per matching SKU, but the purchaseCompleteCalled
                            // guard makes repeats return at once.
                            completePurchase();
                            Logger.debug("queryPurchases: purchaseComplete() call");
                        }
                    }
                }
            }
        } else if (billingResult.getResponseCode() == 0) {
            // Only the store's OK answer says there is no purchase; an error answer keeps premium.
            Logger.debug("queryPurchases: No existing in app purchases found.");
            if (PreferenceStore.getInstance().isPremiumSubscribed()) {
                PreferenceStore.getInstance().setPremiumSubscriptionKey(false);
                // The flag is cleared before this call, so the loadAds call inside it already sees
                // a non-subscriber.
                onSubscriptionRemoved();
            }
        }
    }

    /**
     * Refreshes the dialpad list and then the contacts list.
     */
    private void resetDialpadState() {
        resetDialpadFragment();
        refreshContactsFragment();
    }

    private void showLoadingDialog(@NonNull String message) {
        try {
            PermissionDialogFragment an = PermissionDialogFragment.newInstance(message);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(an, "loading");
            // commitAllowingStateLoss lets the dialog be added even after the state has been
            // saved, at the cost of losing it on restore instead of throwing.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * NEW_TASK with CLEAR_TOP starts the splash, and finish sits in finally, so this screen closes
     * even when the start or the SDK refresh throws.
     */
    public final void openPremiumSplash() {
        Intent i = new Intent(MainActivity.this, PremiumSplashScreenActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(i);
            Calldorado.refresh(MainActivity.this);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            finish();
        }
    }

    /**
     * Page lookup pattern used throughout: take the fragment at a fixed index from whichever
     * adapter is set. The instanceof check then skips a null, missing or different fragment, and
     * any exception is only logged. Index 3 is the settings page.
     */
    public final void refreshSettingsFragment() {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(3);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(3);
            }

            if (itemFragment instanceof StorageSettingsFragment) {
                ((StorageSettingsFragment) itemFragment).updateAdLayout(MainActivity.this);

            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Index 2 is the blocking page; its upgrade layout is refreshed against this activity.
     */
    public final void attachBlockFragmentListener() {
        Fragment itemFragment = null;
        try {

            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(2);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(2);
            }

            if (itemFragment instanceof BlockSettingsFragment) {
                ((BlockSettingsFragment) itemFragment).updateUpgradeLayout(MainActivity.this);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Marks both the EULA and the privacy policy as accepted on the application context. Unlike
     * initCalldoradoConsent, it does not start the SDK.
     */
    public final void configureCalldoradoConditions() {
        HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(CallMasterApp.getInstance(), conditions);
    }

    /**
     * Passes the app's colours for four SDK colour elements, resolved from resources at call time.
     */
    public final void configureCalldoradoColors() {
        HashMap<Calldorado.ColorElement, Integer> cdoColors = new HashMap<>();
        cdoColors.put(Calldorado.ColorElement.MainColor, getResources().getColor(R.color.calldorado_green));
        cdoColors.put(Calldorado.ColorElement.NavigationColor, getResources().getColor(R.color.white));
        cdoColors.put(Calldorado.ColorElement.TabIconButtonTextColor, getResources().getColor(R.color.call_history_call_received_icon));
        cdoColors.put(Calldorado.ColorElement.FeatureBgColor, getResources().getColor(R.color.white));
        Calldorado.setColors(CallMasterApp.getInstance(), cdoColors);
    }

    /**
     * Region detection runs only when no region is stored; an empty string counts as none.
     */
    public final void ensureUserRegistered() {
        String installedRegion = RegionStore.getInstance(this).getRegion();
        if (!TextUtils.isEmpty(installedRegion)) {
            // do nothing
        } else {
            RegionStore.getInstance(this).detectAndSaveRegion(this);
        }
    }

    /**
     * Each position 0 to 4 sets its own bar background, status bar colour, item background and
     * text colour list, and any other value leaves the bar unchanged. It needs bottomNav to be
     * set.
     */
    public final void applyNavTheme(int position) {
        switch (position) {
            case 0:
                bottomNav.setBackground(ContextCompat.getDrawable(this, R.drawable.navigation_bg_call_history));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                bottomNav.setItemBackgroundResource(R.drawable.bottom_nav_dialpad_bg);
                bottomNav.setItemTextColor(buildNavColorState(0));
                break;
            case 1:
                bottomNav.setBackground(ContextCompat.getDrawable(this, R.drawable.navigation_bg_contacts));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.contactsGreen));
                bottomNav.setItemBackgroundResource(R.drawable.bottom_nav_contacts_bg);
                bottomNav.setItemTextColor(buildNavColorState(1));
                break;
            case 2:
                bottomNav.setBackground(ContextCompat.getDrawable(this, R.drawable.navigation_bg_block));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.settings_red));
                bottomNav.setItemBackgroundResource(R.drawable.bottom_nav_block_bg);
                bottomNav.setItemTextColor(buildNavColorState(2));
                break;
            case 3:
                bottomNav.setBackground(ContextCompat.getDrawable(this, R.drawable.navigation_bg_settings));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.general_settings_yellow));
                bottomNav.setItemBackgroundResource(R.drawable.bottom_nav_settings_bg);
                bottomNav.setItemTextColor(buildNavColorState(3));
                break;
            case 4:
                bottomNav.setBackground(ContextCompat.getDrawable(this, R.drawable.navigation_bg_premium));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.premium_purple));
                bottomNav.setItemBackgroundResource(R.drawable.bottom_nav_premium_bg);
                bottomNav.setItemTextColor(buildNavColorState(4));
                break;
        }
    }

    /**
     * Refreshes the dialpad, blocking, settings and premium pages, then the SDK. Each page helper
     * catches its own exceptions, so the outer catch mainly covers the SDK refresh.
     */
    public final void refreshAllFragments() {
        try {
            refreshDialpadFragment();
            attachBlockFragmentListener();
            refreshSettingsFragment();
            refreshPremiumFragment();

            Calldorado.refresh(MainActivity.this);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Picks the adapter from the same premium-tab setting that updateNavMenu uses, so the page
     * count matches the bar's items. An offscreen limit of 4 keeps pages up to four positions from
     * the current one created, which for indices 0 to 4 covers every page. The free adapter uses
     * 3.
     */
    public final void setupPagerAdapter() {
        if (pager != null) {
            if (PremiumConfig.getInstance().isPremiumTabVisible()) {
                premiumPagerAdapter = new ExtendedPagerAdapter(this, getApplicationContext());
                pager.setOffscreenPageLimit(4);
                pager.setAdapter(premiumPagerAdapter);
                freePagerAdapter = null;
            } else {
                freePagerAdapter = new CallerPagerAdapter(this, getApplicationContext());
                pager.setOffscreenPageLimit(3);
                pager.setAdapter(freePagerAdapter);
                premiumPagerAdapter = null;
            }
        }
    }

    public void setPlayRecordingFromTop(boolean playRecordingFromTop) {
        this.playRecordingFromTop = playRecordingFromTop;
    }

    /**
     * Only the premium adapter has a page at index 4, so nothing happens while the premium tab is
     * hidden.
     */
    public final void refreshPremiumFragment() {
        if (PremiumConfig.getInstance().isPremiumTabVisible()) {
            try {
                if (premiumPagerAdapter != null) {
                    Fragment itemFragment = premiumPagerAdapter.getFragment(4);
                    if (itemFragment instanceof PremiumFragment) {
                        ((PremiumFragment) itemFragment).updateButtons(MainActivity.this);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Subscribers get no ads. Others get a banner only when the premium patch is shown and today's
     * flaster text equals "ad", and an interstitial is preloaded only when interstitials are
     * enabled and the manager allows one now. For example, a non-subscriber with the patch on and
     * text "promo" gets no banner but may still preload an interstitial.
     */
    public final void loadAds() {
        if (PreferenceStore.getInstanceWithContext(this).isPremiumSubscribed()) {
            // no ads
        } else {
            if (PreferenceStore.getInstanceWithContext(this).isShowPremiumPatch()) {
                String flasterText = PremiumConfig.getInstance().getFlasterTextToday(MainActivity.this);
                if (flasterText != null && flasterText.equals("ad")) {
                    BannerAdManager.getInstance().loadAd(this);
                }
            }

            if (PremiumConfig.getInstance().isInterstitialsEnabled()
                    && InterstitialAdManager.getInstance().isInterstitialAllowed(MainActivity.this)) {
                InterstitialAdManager.getInstance().preload(this);
            }
        }
    }

    /**
     * Recomputes and stores premiumPending: true only for a non-subscriber with a premium reminder
     * due today. initAfterPermissions passes the result as skipRating, so the rating prompt is not
     * offered on a launch that will open the premium screen.
     */
    public final boolean isPremiumPending() {
        boolean updated;
        boolean premiumPatch = !PreferenceStore.getInstanceWithContext(this).isPremiumSubscribed()
                && PremiumConfig.getInstance().hasReminderToday(this);
        premiumPending = premiumPatch;
        updated = premiumPatch;
        return updated;
    }

    /**
     * The first-launch time is written once into "app_rater_pref"; a stored 0 means unset. With
     * skipRating true, only that timestamp is handled, and AppRater alone decides whether the
     * rating dialog appears.
     */
    public final void showRateDialogIfNeeded(boolean skipRating) {
        final long nowTimeStamp = System.currentTimeMillis();
        final String dateFirsLaunchKey = "date_firstlaunch_key";
        SharedPreferences sharedPreferences = getSharedPreferences("app_rater_pref", Context.MODE_PRIVATE);
        long firstLaunch = sharedPreferences.getLong(dateFirsLaunchKey, 0);
        if (firstLaunch == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(dateFirsLaunchKey, nowTimeStamp);
            editor.apply();
        }

        boolean showed;
        if (!skipRating) {
            showed = AppRater.getInstance().maybeShowRatingDialog(this);
            if (showed) {
                // it's showed, do nothing
            } else {
                Logger.debug("Rate dialog not shown");
            }
        }
    }

    public final void showBlockListLimitedDialog() {
        // Closes any report dialogs on the dialpad and contacts pages before the reminder dialog
        // is shown.
        resetFragmentsUi();

        final String dialogTag = "BlockListLimitedDialogFragment";
        PremiumReminderDialog fragment = (PremiumReminderDialog) getSupportFragmentManager()
                .findFragmentByTag(dialogTag);
        // The tag lookup keeps a second copy of the dialog from stacking on a repeated broadcast.
        if (fragment == null) {
            try {
                PremiumReminderDialog.newInstance().show(getSupportFragmentManager(), dialogTag);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        // Clears the shared dialpad and item holders. MainActivityRunner is then posted to run
        // after 500 ms on the main thread.
        DialpadHolder.getInstance().setDialpad(null);
        SharedItemHolder.getInstance().setItem(null);

        handler.postDelayed(new MainActivityRunner(this), 500L);
    }

    /**
     * Jumps to the blocking page. The bar is reselected only if it is not already on the block
     * item, and the dialpad refresh and theme are applied directly because the page callback skips
     * them when selectedTab already matches.
     */
    public void showBlockPage() {
        hideKeyboard();

        if (pager != null && bottomNav != null) {
            pager.setCurrentItem(2);
            if (selectedTab != R.id.navigation_block) {
                bottomNav.setSelectedItemId(R.id.navigation_block);
            }
            updateDialpadState(false);
            applyNavTheme(2);
        }
    }

    /**
     * The tag lookup ensures that repeated delete requests while a dialog is open show only one.
     */
    public final void showDeleteDialog(int removeIndex) {
        final String fragmentTag = "DeleteDialogFragment";
        DeleteRecordingsDialogFragment fragment = (DeleteRecordingsDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(fragmentTag);
        if (fragment == null) {
            try {
                DeleteRecordingsDialogFragment.newInstance(removeIndex).show(getSupportFragmentManager(), fragmentTag);
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            // Already showing
        }
    }

    /**
     * Below Android Q the SDK handles call screening itself (true); from Q on the SDK is told not
     * to (false) and the system role is checked here. The role request screen opens only when
     * showWarning is true and the role is not held, and its answer comes back in onActivityResult
     * with request code 101.
     */
    public void requestCallScreeningRole(boolean showWarning) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Calldorado.requestCallScreening(this, true, null);
        } else {
            Calldorado.requestCallScreening(this, false, null);

            RoleManager roleManager = getSystemService(RoleManager.class);

            if (roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) {
                boolean isAvailable = roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
                callScreeningRoleHeld = isAvailable;
                if (!isAvailable) {
                    if (showWarning) {
                        Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
                        startActivityForResult(intent, 101);
                        BlockSettings.markRoleRequested(this);
                    }
                }
            }
        }
    }

    public final void openPremiumIfPending() {
        if (premiumPending) {
            premiumPending = false;
            Intent i = new Intent(MainActivity.this, PremiumActivity.class);
            i.putExtra("is_fullscreen", true);
            startActivity(i);
            PremiumConfig.getInstance().markReminderShown(MainActivity.this);
        }
    }

    /**
     * Starts the permission flow on Android M and later, and calls initAfterPermissions directly
     * on older versions, where permissions are granted at install. Each of the nine receivers
     * registered here is unregistered in onDestroy.
     */
    public final void registerReceivers() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        } else {
            initAfterPermissions();
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(contactsReceiver, new IntentFilter("refresh_contacts_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(blacklistReceiver, new IntentFilter("refresh_blacklist_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(whitelistReceiver, new IntentFilter("refresh_whitelist_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(callHistoryReceiver, new IntentFilter("refresh_call_history_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(capacityInfoReceiver, new IntentFilter("refresh_capacity_info_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(recordingsDeletedReceiver, new IntentFilter("recordings_deleted_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(bannerAdReceiver, new IntentFilter("calldorado_banner_ad_loaded_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(startPurchaseReceiver, new IntentFilter("start_purchase_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(blockListLimitedReceiver, new IntentFilter("block_list_limited_main_broadcast"));
    }

    /**
     * Uses the same gate as the preload in loadAds, so an interstitial is shown only when enabled
     * and allowed now.
     */
    public final void showInterstitialAd() {
        Logger.debug("showInterstitial - called");
        if (PremiumConfig.getInstance().isInterstitialsEnabled()
                && InterstitialAdManager.getInstance().isInterstitialAllowed(MainActivity.this)) {
            InterstitialAdManager.getInstance().show(this);
        }
    }

    /**
     * Android O and later also request ANSWER_PHONE_CALLS, which those versions add. Only when
     * every permission is granted does initAfterPermissions run, so on any denial the pager
     * adapter and billing stay unset. Only the first denied permission name is passed on.
     */
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Dexter.withContext(this)
                    .withPermissions(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.PROCESS_OUTGOING_CALLS,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.ANSWER_PHONE_CALLS
                    )
                    .withListener(new MultiplePermissionsListener() {

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                triggerInitAfterPermissions(MainActivity.this);
                            } else {
                                PermissionDeniedResponse r = report.getDeniedPermissionResponses().get(0);
                                String permissionName = r.getPermissionName();
                                postPermissionDenied(permissionName);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues the system request without showing a rationale screen of
                            // its own.
                            token.continuePermissionRequest();
                        }
                    }).onSameThread().check();
        } else {
            Dexter.withContext(this)
                    .withPermissions(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.PROCESS_OUTGOING_CALLS,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.CALL_PHONE
                    )
                    .withListener(new MultiplePermissionsListener() {

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                triggerInitAfterPermissions(MainActivity.this);
                            } else {
                                PermissionDeniedResponse r = report.getDeniedPermissionResponses().get(0);
                                String permissionName = r.getPermissionName();
                                postPermissionDenied(permissionName);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).onSameThread().check();
        }
    }

    /**
     * Needs a non-subscriber, the premium patch turned on and a banner that has already loaded.
     * The header is then added only if the dialpad page reports an ad header is pending.
     */
    public final void showBannerAd() {
        if (PreferenceStore.getInstanceWithContext(this).isPremiumSubscribed()) {
            return; // no ads
        }
        if (PreferenceStore.getInstanceWithContext(this).isShowPremiumPatch()
                && BannerAdManager.getInstance().isLoaded()) {
            Fragment itemFragment = null;
            try {
                if (freePagerAdapter != null) {
                    itemFragment = freePagerAdapter.getFragment(0);
                } else if (premiumPagerAdapter != null) {
                    itemFragment = premiumPagerAdapter.getFragment(0);
                }

                if (itemFragment instanceof CmDialpadFragment) {
                    CmDialpadFragment dialpadFragment = (CmDialpadFragment) itemFragment;
                    if (dialpadFragment.isPremiumAdPending()) {
                        dialpadFragment.addAdHeader(MainActivity.this);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }


    public final void refreshDialpadFragment() {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(0);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(0);
            }

            if (itemFragment instanceof CmDialpadFragment) {
                ((CmDialpadFragment) itemFragment).addPromoHeader(this);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Posts the denied permission name to the main-thread handler, where MainActivityStringRunner
     * handles it.
     */
    public void postPermissionDenied(String permissionName) {
        handler.post(new MainActivityStringRunner(this, permissionName));
    }

    public final void resetDialpadFragment() {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(0);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(0);
            }

            if (itemFragment instanceof CmDialpadFragment) {
                ((CmDialpadFragment) itemFragment).notifyAdapterChanged();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Order matters: the adapter must exist before any page lookup, and isPremiumPending sets
     * premiumPending here. Billing is connected last, and its SKU callback ends in
     * handleStartupDialogs, which reads that flag.
     */
    public final void initAfterPermissions() {
        setupPagerAdapter();
        showRateDialogIfNeeded(isPremiumPending());
        configureCalldoradoColors();
        configureCalldoradoConditions();
        startBillingConnection();
    }

    public void refreshCallHistory(boolean clearExpandedItem) {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(0);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(0);
            }

            if (itemFragment instanceof CmDialpadFragment) {
                ((CmDialpadFragment) itemFragment).reloadCallHistory(clearExpandedItem);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * On a successful setup (code 0), existing subscriptions and SKU details are queried. Any
     * other setup result or a disconnect takes no action here.
     */
    public final void startBillingConnection() {
        try {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        triggerExistingPurchaseQuery(MainActivity.this);
                        triggerSkuLoad(MainActivity.this);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Updates the premium page's description only for a non-subscriber while the premium tab, and
     * so the premium adapter, is in use.
     */
    public final void refreshPremiumBanner() {
        if (!PreferenceStore.getInstanceWithContext(this).isPremiumSubscribed()
                && PremiumConfig.getInstance().isPremiumTabVisible()) {
            try {
                if (premiumPagerAdapter != null) {
                    Fragment itemFragment = premiumPagerAdapter.getFragment(4);
                    if (itemFragment instanceof PremiumFragment) {
                        ((PremiumFragment) itemFragment).updateDescription(null);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Conditions are accepted before the SDK is started.
     */
    public final void initCalldoradoConsent() {
        HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();

        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);

        Calldorado.acceptConditions(CallMasterApp.getInstance(), conditions);

        Calldorado.start(CallMasterApp.getInstance());
    }

    /**
     * Re-reads the role on Q and later, then passes the cached state to the blocking page. Below Q
     * the value passed is whatever was last cached, initially false.
     */
    public final void refreshBlockRoleState() {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(2);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(2);
            }

            if (itemFragment instanceof BlockSettingsFragment) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    RoleManager roleManager = getSystemService(RoleManager.class);
                    if (roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) {
                        callScreeningRoleHeld = roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
                    }
                }

                ((BlockSettingsFragment) itemFragment).onRoleResult(callScreeningRoleHeld);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Does nothing until a SKU response has cached details, so a purchase request that arrives
     * earlier is dropped.
     */
    public void startPurchaseFlow() {
        SkuDetails skuDetails = CallMasterApp.getSkuDetails();
        if (skuDetails != null) {
            launchBillingFlow(skuDetails);
        }
    }

    public void updateDialpadState(boolean runExport) {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(0);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(0);
            }

            if (itemFragment instanceof CmDialpadFragment) {
                ((CmDialpadFragment) itemFragment).scheduleDialpadRefresh(runExport);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The stored premium flag is already false when this runs. The premium config is
     * force-reloaded, ad state is reset and ads are reloaded for a free user; every page refreshes
     * 200 ms later through FullRefreshTask.
     */
    public final void onSubscriptionRemoved() {
        Logger.debug("subscriptionRemoved()");
        PremiumConfig.getInstance().load(this, true);
        BannerAdManager.getInstance().reset();
        InterstitialAdManager.getInstance().clearAds();
        loadAds();

        AnalyticsLogger.logEvent(getApplicationContext(), "subscription_expired");

        handler.postDelayed(new FullRefreshTask(this), 200L);
    }

    /**
     * Passes the progress index to the dialpad page, which deletes call-log items for it.
     */
    @Override
    public void onProgress(int index) {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(0);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(0);
            }

            if (itemFragment instanceof CmDialpadFragment) {
                ((CmDialpadFragment) itemFragment).deleteCallLogItems(index);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void refreshContactsFragment() {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(1);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(1);
            }

            if (itemFragment instanceof ContactsListFragment) {
                ((ContactsListFragment) itemFragment).notifyAdapterChanged();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Resets the contacts page's search.
     */
    public void refreshContactsData() {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(1);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(1);
            }

            if (itemFragment instanceof ContactsListFragment) {
                ((ContactsListFragment) itemFragment).resetSearch();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onDeleteRequested(int index) {
        showDeleteDialog(index);
    }

    /**
     * Builds the bar's text colours for a page: the checked item gets the page's colour and every
     * other item the shared unchecked colour. A ColorStateList takes the first matching state set
     * and the empty set matches anything, so the checked entry must come first. For example,
     * position 2 gives settings_red when checked; an unknown position gives black.
     */
    public final ColorStateList buildNavColorState(int position) {
        int colorPrimary = -1;
        switch (position) {
            case 0:
                colorPrimary = R.color.call_history_options_button_text;
                break;
            case 1:
                colorPrimary = R.color.contacts_nav_shadow_gradient;
                break;
            case 2:
                colorPrimary = R.color.settings_red;
                break;
            case 3:
                colorPrimary = R.color.general_settings_yellow;
                break;
            case 4:
                colorPrimary = R.color.premium_purple;
                break;
            default:
                colorPrimary = R.color.black;
                break;
        }
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] colorList = new int[]{ContextCompat.getColor(this, colorPrimary), ContextCompat.getColor(this, R.color.dialpad_hide_text)};
        return new ColorStateList(states, colorList);
    }

    public final void resetFragmentsUi() {
        try {
            Fragment dialpadFragment = null;
            Fragment contactsFragment = null;

            if (freePagerAdapter != null) {
                dialpadFragment = freePagerAdapter.getFragment(0);
                contactsFragment = freePagerAdapter.getFragment(1);
            } else if (premiumPagerAdapter != null) {
                dialpadFragment = premiumPagerAdapter.getFragment(0);
                contactsFragment = premiumPagerAdapter.getFragment(1);
            }

            if (dialpadFragment instanceof CmDialpadFragment) {
                ((CmDialpadFragment) dialpadFragment).dismissReportDialog();
            }

            if (contactsFragment instanceof ContactsListFragment) {
                ((ContactsListFragment) contactsFragment).dismissReportDialog();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A name equal to "CmDialpadFragment" toggles blocking on the dialpad page; any other non-null
     * name toggles it on the contacts page, and null is ignored.
     */
    @Override
    public void onReport(String fragmentName) {
        if (fragmentName != null) {
            Fragment itemFragment = null;
            try {
                if (fragmentName.equals("CmDialpadFragment")) {
                    if (freePagerAdapter != null) {
                        itemFragment = freePagerAdapter.getFragment(0);
                    } else if (premiumPagerAdapter != null) {
                        itemFragment = premiumPagerAdapter.getFragment(0);
                    }

                    if (itemFragment instanceof CmDialpadFragment) {
                        ((CmDialpadFragment) itemFragment).onBlockUnblockClick();
                    }
                } else {
                    if (freePagerAdapter != null) {
                        itemFragment = freePagerAdapter.getFragment(1);
                    } else if (premiumPagerAdapter != null) {
                        itemFragment = premiumPagerAdapter.getFragment(1);
                    }

                    if (itemFragment instanceof ContactsListFragment) {
                        ((ContactsListFragment) itemFragment).toggleBlock();
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Despite its name, returns the cached SKU's price currency code, or "unknown" before any SKU
     * details have loaded. onPurchasesUpdated puts it into the purchase event.
     */
    public final String getPurchaseSku() {

        SkuDetails t_SkuDetails = CallMasterApp.getSkuDetails();
        if (t_SkuDetails != null) {
            return t_SkuDetails.getPriceCurrencyCode();
        }

        return "unknown";
    }

    /**
     * Purchase state 1 is PURCHASED in the billing library, so pending purchases are skipped, and
     * only unacknowledged ones are acknowledged. The result goes to a BillingResultListener.
     */
    public final void acknowledgePurchase(@NonNull Purchase purchase) {
        Logger.debug("handlePurchase - Purchase state: %d", purchase.getPurchaseState());
        if (purchase.getPurchaseState() == 1) {
            Logger.debug("handlePurchase - Purchase acknowledged: %s", purchase.isAcknowledged());
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new BillingResultListener(this));
            }
        }
    }

    /**
     * Nothing happens when no view has focus.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onFinishRequested() {
        finish();
    }

    /**
     * Clearing first stops a second inflate from adding duplicate items. The menu choice reads the
     * same premium-tab setting as setupPagerAdapter, so the bar and the pages stay the same
     * length.
     */
    public final void updateNavMenu() {
        if (bottomNav != null) {
            bottomNav.getMenu().clear();
            boolean premiumVisible = PremiumConfig.getInstance().isPremiumTabVisible();
            if (premiumVisible) {
                bottomNav.inflateMenu(R.menu.navigation_with_premium);
            } else {
                bottomNav.inflateMenu(R.menu.navigation);
            }
        }
    }

    @Override
    public void onRequestPermissions() {
        requestPermissions();
    }

    /**
     * Two overlay checks by API level: up to Android P isOverlayGranted is used, and after P
     * hasOverlayPermission. If the relevant one fails, the warning fragment replaces
     * warning_holder and is added to the back stack so Back can pop it.
     */
    public void showWarningFragment() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !PermissionsWarningFragment.isOverlayGranted(this)
                || Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !PermissionsWarningFragment.hasOverlayPermission(this)) {
            PermissionsWarningFragment firstFragment = new PermissionsWarningFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.warning_holder, firstFragment, "blabla");
            ft.addToBackStack("firstlevel");
            ft.commitAllowingStateLoss();
        }
    }

    public boolean isPlayRecordingFromTop() {
        return playRecordingFromTop;
    }

    /**
     * A dialog found under the tag counts as showing; onStop keeps the shared holders while it is
     * present.
     */
    public final boolean isReportDialogShowing() {
        final String dialogTag = "ReportDialogFragment";
        ReportDialogFragment fragment = (ReportDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(dialogTag);
        return (fragment != null);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // On code 0 with a list, each purchase is acknowledged and reported as an in-app event.
        // The event's sku falls back to "premium_subscription4" when the purchase lists none, and
        // a failed report is only recorded.
        if (billingResult.getResponseCode() == 0 && list != null) {
            Logger.debug("Response code OK. Purchases size: %d", list.size());
            for (Purchase purchase : list) {
                acknowledgePurchase(purchase);
                try {
                    HashMap<String, String> map = new HashMap<>(3);
                    String sku = "premium_subscription4";
                    if (purchase.getSkus().size() > 0) {
                        sku = (String) purchase.getSkus().get(0);
                    }
                    map.put("sku", sku);
                    map.put("zone", "purchase_page");
                    map.put("purchase_token", purchase.getPurchaseToken());
                    map.put("currencyCode ", getPurchaseSku());
                    AdsAPI.sendInAppEvent("app_iap", map);
                } catch (Throwable e) {
                    AnalyticsLogger.recordException(e);
                }
            }
        } else if (billingResult.getResponseCode() == 1) {
            Logger.debug("User cancelled purchase flow.");
        } else {
            Logger.debug("onPurchaseUpdated error: ${billingResult?.responseCode}");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the call-screening role screen. On success,
        // requestCallScreeningRole(false) only re-reads the role. On refusal a warning toast
        // appears when BlockSettings says it is still due. Either way the blocking page gets the
        // new state.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                requestCallScreeningRole(false);
            } else {
                if (BlockSettings.shouldShowRoleWarning(this)) {
                    Toast.makeText(this, getString(R.string.call_screening_role_warning), Toast.LENGTH_LONG).show();
                    BlockSettings.markRoleWarningShown(this);
                }
            }

            refreshBlockRoleState();
        } else if (requestCode == 1102) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Back is offered to a chain of handlers and the first that consumes it returns. First come
     * multi-select mode, then page-specific steps for pages 0 to 2. Only when nothing consumes it
     * does the exit dialog open, and the default back action runs if that dialog cannot start.
     */
    @Override
    public void onBackPressed() {
        if (CmDialpadFragment.multiSelectMode) {
            updateDialpadState(false);
            return;
        }
        if (pager.getCurrentItem() == 0) {
            try {
                Fragment itemFragment = null;
                if (freePagerAdapter != null) {
                    itemFragment = freePagerAdapter.getFragment(0);
                } else if (premiumPagerAdapter != null) {
                    itemFragment = premiumPagerAdapter.getFragment(0);
                }

                if (itemFragment instanceof CmDialpadFragment) {
                    CmDialpadFragment fragment = (CmDialpadFragment) itemFragment;
                    // On the dialpad page, a visible dialpad with its show button gone is closed
                    // first. Next, visible suggestions for a non-empty number are hidden. Next, a
                    // visible item that is playing shows an interstitial instead. Last, the
                    // fragment's own handler gets a turn.
                    if (fragment.getDialpadContainer() != null &&
                            fragment.getDialpadContainer().getVisibility() == View.VISIBLE &&
                            fragment.getShowDialpadButton() != null &&
                            fragment.getShowDialpadButton().getVisibility() == View.GONE) {
                        fragment.setDialpadClosing(true);
                        fragment.hideDialpad(true);
                        fragment.showShowDialpadButton(true);
                        return;
                    } else if (fragment.getContactList() != null &&
                            fragment.getContactList().getVisibility() == View.VISIBLE &&
                            fragment.getCurrentNumber() != null &&
                            !fragment.getCurrentNumber().isEmpty() &&
                            fragment.getSuggestionAdapter() != null &&
                            fragment.getSuggestionAdapter().getCount() > 0
                    ) {
                        fragment.updateListVisibility(true);
                        return;
                    } else if (fragment.hasVisibleItemsPlaying()) {
                        triggerInterstitialAd(this);
                        return;
                    } else if (fragment.handleBackPress()) {
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } else if (pager.getCurrentItem() == 1) {
            try {
                Fragment itemFragment = null;
                if (freePagerAdapter != null) {
                    itemFragment = freePagerAdapter.getFragment(1);
                } else if (premiumPagerAdapter != null) {
                    itemFragment = premiumPagerAdapter.getFragment(1);
                }

                if (itemFragment instanceof ContactsListFragment) {
                    // On the contacts page, the fragment may consume Back; otherwise a non-blank
                    // search box is cleared instead of exiting.
                    if (((ContactsListFragment) itemFragment).hasItemsInView()) {
                        return;
                    } else if (((ContactsListFragment) itemFragment).getSearchBox() != null &&
                            !((ContactsListFragment) itemFragment).getSearchBox().getText().toString().trim().isEmpty()) {
                        ((ContactsListFragment) itemFragment).getSearchBox().setText("");
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } else if (pager.getCurrentItem() == 2) {
            try {
                Fragment itemFragment = null;
                if (freePagerAdapter != null) {
                    itemFragment = freePagerAdapter.getFragment(2);
                } else if (premiumPagerAdapter != null) {
                    itemFragment = premiumPagerAdapter.getFragment(2);
                }

                if (itemFragment instanceof BlockSettingsFragment) {
                    if (((BlockSettingsFragment) itemFragment).handleBackPressed()) {
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        // Re-enables the dialpad adapter before the exit dialog opens.
        hideDialpadKeyboard();

        Intent i = new Intent(this, ExitDialogActivity.class);
        try {
            startActivityForResult(i, 1102);
        } catch (Exception e) {
            Logger.error(e);
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null saved state means a fresh start, not a recreation; only then is the caller ID
        // service started further down.
        boolean firstLaunch = savedInstanceState == null;

        try {
            super.onCreate(savedInstanceState);

            Logger.debug("Device: %s", Build.DEVICE);
        } catch (Throwable t) {
            Logger.error(t);
            finish();
            return;
        }

        // A launch from the app icon into a task where this is not the root finishes at once,
        // leaving the existing screen in front.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null && intent.getBooleanExtra("onAppIconClick", false)) {

                Logger.debug("finishing activity onCreate()");

                finish();
                return;
            }
        }

        try {
            // Only OutOfMemoryError is caught and recorded here, so SDK start-up can fail on low
            // memory without blocking the screen.
            initCalldoradoConsent();
        } catch (OutOfMemoryError e) {
            AnalyticsLogger.recordException(e);
        }

        // With false, this only records the role state and informs the SDK; no request screen
        // opens.
        requestCallScreeningRole(false);

        try {
            setContentView(R.layout.activity_main);
        } catch (Throwable t) {
            Logger.error(t);
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            playRecordingFromTop = extras.getBoolean("PLAY_RECORDING_FROM_TOP", false);
            showBlockListLimitedDialog = extras.getBoolean("SHOW_BLOCK_LIST_LIMITED_DIALOG", false);
        }

        // Reset for each new instance so a purchase can be completed again after the activity is
        // recreated.
        purchaseCompleteCalled = false;

        // The premium config is loaded only for non-subscribers here; onSubscriptionRemoved
        // force-reloads it later if needed.
        if (!PreferenceStore.getInstanceWithContext(this).isPremiumSubscribed()) {
            PremiumConfig.getInstance().load(this, false);
        }

        pager = findViewById(R.id.pager);
        pager.registerOnPageChangeCallback(pageChangeCallback);
        bottomNav = findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(navItemListener);
        bottomNav.setItemIconTintList(null);
        bottomNav.setBackground(ContextCompat.getDrawable(this, R.drawable.navigation_bg_call_history));
        updateNavMenu();

        ensureUserRegistered();

        // Must be built before registerReceivers. Below Android M that call runs
        // initAfterPermissions at once, which connects this client.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        registerReceivers();

        if (Prefs.isFirstLaunch(this)) {
            Prefs.setFirstLaunch(this, false);
        }

        // MainActivityRefreshTask runs on its own plain thread, not the handler.
        Thread t = new Thread(new MainActivityRefreshTask(this));
        t.start();

        if (firstLaunch) {
            CallerIdService.startServiceCompat(this);
        }

        showWarningFragment();

        RemoteConfigLoader.getInstance().loadConfig(this, false);
    }


    /**
     * Unregisters the same nine receivers registerReceivers added, then resets CommonUtils state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contactsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(blacklistReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(whitelistReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callHistoryReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(capacityInfoReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recordingsDeletedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bannerAdReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startPurchaseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(blockListLimitedReceiver);

        CommonUtils.resetState();

        lastStopTimestamp = 0;
    }

    /**
     * Ads are reset and reloaded only when more than 60 seconds have passed since the last stop.
     * For example, a stop at t and a start at t+30000 keeps the current ads, while a start at
     * t+90000 reloads them after 100 ms. The first start, with the timestamp still 0, always
     * reloads.
     */
    @Override
    public void onStart() {
        try {
            long nowTimeStamp = System.currentTimeMillis();
            long throttleTimestamp = lastStopTimestamp;
            Logger.debug("last_stop_timestamp: %d", throttleTimestamp);
            if ((nowTimeStamp - throttleTimestamp) > 60000L) {
                BannerAdManager.getInstance().reset();
                InterstitialAdManager.getInstance().clearAds();

                Logger.debug("decided to load ads");
                handler.postDelayed(loadAdsRunnable, 100L);
            } else {
                Logger.debug("NOT loading ads");
            }

            super.onStart();
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        hideDialpadKeyboard();

        // The shared dialpad and item holders are cleared and both lists refreshed only when no
        // report dialog is open.
        if (!isReportDialogShowing()) {
            DialpadHolder.getInstance().setDialpad(null);
            SharedItemHolder.getInstance().setItem(null);
            resetDialpadFragment();
            refreshContactsFragment();
        }

        // Read by the next onStart for the 60-second ad throttle.
        lastStopTimestamp = System.currentTimeMillis();
    }

    /**
     * Only the launch result is logged; the purchase outcome arrives later in onPurchasesUpdated.
     */
    public void launchBillingFlow(@NonNull SkuDetails skuDetails) {
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        Logger.debug("launchPurchaseFlow result: %s", billingClient.launchBillingFlow(this, purchaseParams).toString());
    }

    /**
     * The block-list dialog takes precedence and is consumed once. Otherwise the premium screen
     * opens only if isPremiumPending marked it.
     */
    public final void handleStartupDialogs() {
        if (showBlockListLimitedDialog) {
            showBlockListLimitedDialog = false;
            showBlockListLimitedDialog();
        } else {
            openPremiumIfPending();
        }
    }

    /**
     * Only re-enables the dialpad page's adapter; no input method call is made here.
     */
    public final void hideDialpadKeyboard() {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(0);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(0);
            }

            if (itemFragment instanceof CmDialpadFragment) {
                ((CmDialpadFragment) itemFragment).setAdapterEnabled(true);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Runs its body at most once per instance. Ad state is cleared and the event logged, then
     * after 200 ms OpenPremiumSplashTask runs on the main thread.
     */
    public final void completePurchase() {
        Logger.debug("purchaseComplete - purchaseCompleteCalled: %s", purchaseCompleteCalled);
        if (purchaseCompleteCalled) {
            return;
        }
        purchaseCompleteCalled = true;

        BannerAdManager.getInstance().reset();
        InterstitialAdManager.getInstance().clearAds();

        AnalyticsLogger.logEvent(getApplicationContext(), "subscription_created");

        handler.postDelayed(new OpenPremiumSplashTask(this), 200L);
    }


    /**
     * Requests details for the single subscription SKU "premium_subscription4" of type "subs". The
     * answer goes to BillingPurchaseListener.
     */
    public final void loadSkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("premium_subscription4");

        try {
            SkuDetailsParams.Builder params =
                    SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType("subs");

            billingClient.querySkuDetailsAsync(params.build(), new BillingPurchaseListener(this));
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * A client that is not ready only produces a warning and the query is still issued. Only
     * subscriptions are queried, and the answer goes to PurchasesListener.
     */
    public final void queryExistingPurchases() {
        Logger.debug("queryPurchases: start...");
        if (!billingClient.isReady()) {
            Logger.warning("queryPurchases: BillingClient is not ready");
        }
        try {
            billingClient.queryPurchasesAsync("subs", new PurchasesListener(this));

        } catch (OutOfMemoryError oe) {
            Logger.error(oe);
        }
    }

    /**
     * Refreshes the blocking page's first page; the blacklist receiver calls it.
     */
    public final void refreshBlockFragment() {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(2);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(2);
            }

            if (itemFragment instanceof BlockSettingsFragment) {
                ((BlockSettingsFragment) itemFragment).refreshFirstPage();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Asks the settings page to refresh its storage information (true).
     */
    public void refreshCapacityInfo() {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(3);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(3);
            }

            if (itemFragment instanceof StorageSettingsFragment) {
                ((StorageSettingsFragment) itemFragment).refreshStorageInfo(true);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Refreshes the blocking page's second page; the whitelist receiver calls it.
     */
    public final void resetBlockFragment() {
        Fragment itemFragment = null;
        try {
            if (freePagerAdapter != null) {
                itemFragment = freePagerAdapter.getFragment(2);
            } else if (premiumPagerAdapter != null) {
                itemFragment = premiumPagerAdapter.getFragment(2);
            }

            if (itemFragment instanceof BlockSettingsFragment) {
                ((BlockSettingsFragment) itemFragment).refreshSecondPage();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
