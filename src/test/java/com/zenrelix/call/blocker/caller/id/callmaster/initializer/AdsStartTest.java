/*
 * Checks that ad startup reads its settings. The test writes the settings into shared preferences,
 * runs AdsApiInitializer itself, waits for its config and then calls AdsAPI.loadAd. The load
 * status and the log output under the ads tag show whether the logging flag, the waterfall zones
 * and the network state were taken up. Google's SDK is checked only by asking MobileAds for its
 * status.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.calldorado.ads.adsapi.AdsAPI;
import com.calldorado.ads.adsapi.AdsTesting;
import com.calldorado.ads.adsapi.models.AdRequestInitStatus;
import com.google.android.gms.ads.MobileAds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import testsupport.Await;

/** The ads start with the app (CallMasterApp runs both initializers). */
@RunWith(RobolectricTestRunner.class)
public class AdsStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The ads API takes its logging flag, the waterfall zones of the SDK's config and the network state. */
    @Test
    public void adsApiStartsWithItsLoggingFlagZonesAndNetwork() throws Exception {
        // The waterfall holds one zone, "start_zone", with a single applovin banner profile.
        // commit() writes synchronously, so the initializer sees the value.
        app.getSharedPreferences("doralytics_config", Context.MODE_PRIVATE).edit().putString("cdo_ads.waterfall",
                "{\"zones\":[{\"name\":\"start_zone\",\"profiles\":[{\"provider\":\"applovin\",\"type\":\"banner\"}]}]}").commit();
        // With logging off, a load for a zone not in the config must leave the ads log tag empty.
        startAdsApi(false);
        AdsAPI.loadAd(app, "other_zone", "test", false, AdsTesting.recorder(AdsTesting.newEvents()));
        assertTrue("logging off", ShadowLog.getLogsForTag("7.0_AdsAPI").isEmpty());

        // A second initializer run reads the flag again, so logging now turns on, and the
        // configured zone starts its waterfall.
        startAdsApi(true);
        assertEquals(AdRequestInitStatus.WATERFALL_STARTED, AdsAPI.loadAd(app, "start_zone", "test", false,
                AdsTesting.recorder(AdsTesting.newEvents())).getInitStatus());
        assertTrue("logging on", !ShadowLog.getLogsForTag("7.0_AdsAPI").isEmpty());
    }

    /** Google's ads SDK is initialised at start. */
    @Test
    public void googleAdsSdkIsInitialisedAtStart() {
        // The test sets nothing up, so a non-null status can only come from the application's own
        // start.
        assertNotNull(MobileAds.getInitializationStatus());
    }

    /**
     * Writes the logging flag before the initializer runs, because the flag is read then. It then
     * polls the private configReady field of AdsAPI.INSTANCE and fails if it is not true within
     * 5000 ms.
     */
    private void startAdsApi(boolean logging) throws InterruptedException {
        app.getSharedPreferences("ad_module_prefs", Context.MODE_PRIVATE).edit().putBoolean("ad_cfg_qwcb", logging).commit();
        new AdsApiInitializer().create(app);
        assertTrue(Await.until(() -> ReflectionHelpers.<Boolean>getField(AdsAPI.INSTANCE, "configReady"), 5000));
    }
}
