/*
 * Checks MainActivity's ads through the ads SDK's testing hooks: the banner in the dialpad header
 * and the interstitial shown on a tab change. premiumConfig saves the remote settings that gate
 * each ad kind, AdsTesting.configure sets what a placement loads, and the ad managers' private
 * adRequest fields are read to see what was asked for. Await.until polls because the ads load off
 * the main thread.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;
import app.ads.AdFlags;
import app.ads.BannerAdManager;
import app.ads.InterstitialAdManager;
import app.premium.PremiumConfig;
import com.calldorado.ads.adsapi.AdsTesting;
import com.calldorado.ads.adsapi.models.AdRequest;
import com.calldorado.ads.dfp.DFPBannerLoader;
import com.calldorado.base.views.CAdView;
import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import testsupport.Await;

/** The ads of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SugarContext.init(app); // androidx.startup runs the app's initializers once per test JVM
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // The activity is started with every permission the manifest requests already granted.
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** On the banner day the main screen asks for a banner; no fill leaves the dialpad header empty, a loaded one shows there. */
    @Test
    public void dialpadBannerShownWhenLoadedAndHeaderEmptyOnNoFill() throws Exception {
        // Saves a config with flaster {"0":"ad"} and interstitials disabled.
        premiumConfig("{\"0\":\"ad\"}", 0, 0);
        AdsTesting.configure(app, "in_app_banner", "applovin:banner:5000");
        MainActivity noFill = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Await.until(() -> bannerRequest() != null && bannerRequest().getWaterfall().isFinished(), 5000));
        // The first configuration is the one this test treats as no fill, so the header stays
        // empty.
        assertEquals(0, adHolder(noFill).getChildCount());

        AdsTesting.configure(app, "in_app_banner", "dfp:banner:60000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the DFP loader to create its ad view, so its listener can be called.
        assertTrue(Await.until(() -> bannerRequest() != null && bannerRequest().getAdLoader() instanceof DFPBannerLoader
                && ((DFPBannerLoader) bannerRequest().getAdLoader()).getDfpAdView() != null, 5000));
        ((DFPBannerLoader) bannerRequest().getAdLoader()).getDfpAdView().getAdListener().onAdLoaded(); // the ad server's fill
        assertTrue(Await.until(() -> adHolder(main).getChildCount() == 1, 5000));
        // The loaded ad appears as one CAdView in the dialpad header's holder.
        assertTrue(adHolder(main).getChildAt(0) instanceof CAdView);
    }

    /** Interstitials are asked for only when enabled and the install is old enough; with none loaded a tab change shows nothing. */
    @Test
    public void interstitialGatedByInstallAgeAndShownOnlyWhenLoaded() throws Exception {
        // Interstitials enabled with a delay of one day.
        premiumConfig("{}", 1, 1);
        AdsTesting.configure(app, "in_app_1", "applovin:interstitial:5000");
        AdsTesting.configure(app, "in_app_2", "applovin:interstitial:5000");
        // The mutable package info lets the test change firstInstallTime for the next activity.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The condition is never true, so this is a fixed 500 ms wait.
        Await.until(() -> false, 500); // the start's delayed ad loading runs
        assertNull("install too young", interstitialRequest());

        // Two days is more than the one-day delay, so now an interstitial is requested.
        info.firstInstallTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Await.until(() -> interstitialRequest() != null && interstitialRequest().getWaterfall().isFinished(), 5000));
        main.findViewById(R.id.navigation_contacts).performClick();
        Await.until(() -> false, 300);
        // The interstitial was only requested, not loaded, so the tab change leaves AdFlags.active
        // false.
        assertFalse(AdFlags.active);
    }

    /**
     * Builds the config JSON from the flaster value, the interstitial enabled flag and the delay
     * in days. delayseconds stays at 0.
     */
    private void premiumConfig(String flaster, int interstitials, int delayDays) {
        PremiumConfig.getInstance().saveConfig(app, "{\"fullscreenreminder\":[],\"flaster\":" + flaster
                + ",\"interstitials\":{\"enabled\":" + interstitials + ",\"delaydays\":" + delayDays
                + ",\"delayseconds\":0},\"inapplabels\":1,\"premiumtabvisible\":0}");
    }

    private static AdRequest bannerRequest() {
        // Reads the manager's private adRequest, which is null until a banner has been asked for.
        return ReflectionHelpers.getField(BannerAdManager.getInstance(), "adRequest");
    }

    private static AdRequest interstitialRequest() {
        return ReflectionHelpers.getField(InterstitialAdManager.getInstance(), "adRequest");
    }

    private static FrameLayout adHolder(MainActivity main) {
        // Page 0 of the free pager is the dialpad, and its premium header holds the ad holder.
        CmDialpadFragment dialpad = (CmDialpadFragment) main.freePagerAdapter.getFragment(0);
        return dialpad.premiumAdHeader.findViewById(R.id.ad_holder);
    }
}
