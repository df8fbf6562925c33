package com.calldorado.ads.adsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.calldorado.ads.adsapi.models.AdRequest;
import com.calldorado.ads.adsapi.models.AdRequestInitStatus;
import com.calldorado.ads.dfp.DFPBannerLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.Await;

/**
 * AdsAPI.loadAd runs a zone's waterfall through the real loaders and SDKs. Here the
 * AppLovin SDK has no key and reports "not initialized"; Google's SDK gets no answer, so its
 * profiles end by their timeout; a fill is Google's SDK calling the loader's AdListener.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Throwable> crashes = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void recordCrashes() {
        previousHandler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    @After
    public void restoreHandler() {
        Thread.currentThread().setUncaughtExceptionHandler(previousHandler);
    }

    /** Each profile fails in turn (AppLovin failed, both Google banners time out): the request ends failed. */
    @Test
    public void everyProfileFailingEndsTheWaterfallFailed() throws Exception {
        AdsTesting.configure(app, "wf_fail", "applovin:banner:30000", "dfp:bidding_banner:300", "dfp:banner:300");
        List<String> events = AdsTesting.newEvents();
        AdRequest request = AdsAPI.loadAd(app, "wf_fail", "test", false, AdsTesting.recorder(events));
        assertEquals(AdRequestInitStatus.WATERFALL_STARTED, request.getInitStatus());

        assertTrue(Await.until(() -> request.getWaterfall().isFinished(), 10000));
        assertEquals(WaterfallState.FAILED, request.getWaterfall().getState());
        assertEquals(Arrays.asList("onWaterfallStarted 0", "onAdRequested 0", "onAdFailed 0",
                "onAdRequested 1", "onAdTimeout 1", "onAdRequested 2", "onAdTimeout 2", "onWaterfallFailed 2"), events);
        assertEquals("no crash on the main thread", new ArrayList<>(), crashes);
    }

    /** Google's SDK reporting a loaded banner ends the request loaded, with a view to show. */
    @Test
    public void aLoadedBannerEndsTheWaterfallLoaded() throws Exception {
        AdsTesting.configure(app, "wf_ok", "dfp:banner:60000");
        List<String> events = AdsTesting.newEvents();
        AdRequest request = AdsAPI.loadAd(app, "wf_ok", "test", false, AdsTesting.recorder(events));
        assertTrue(Await.until(() -> request.getAdLoader() instanceof DFPBannerLoader
                && ((DFPBannerLoader) request.getAdLoader()).getDfpAdView() != null, 5000));
        PublisherAdView sdkView = ((DFPBannerLoader) request.getAdLoader()).getDfpAdView();
        assertEquals("unit-dfp-banner", sdkView.getAdUnitId());

        sdkView.getAdListener().onAdLoaded();

        assertEquals(WaterfallState.SUCCESS, request.getWaterfall().getState());
        assertEquals(Arrays.asList("onWaterfallStarted 0", "onAdRequested 0", "onAdSuccess 0", "onWaterfallSuccess 0"), events);
        // the finished waterfall's times stop at its end
        long total = request.getWaterfall().getTotalTime();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(total, request.getWaterfall().getTotalTime());
        assertEquals(sdkView, request.getAdView().createAdView().getChildAt(0));
        // asked again, the zone hands out the loaded request
        assertEquals(request, AdsAPI.loadAd(app, "wf_ok", "test", true, AdsTesting.recorder(events)));
        assertEquals(AdRequestInitStatus.CACHED_AD_AVAILABLE, request.getInitStatus());
    }
}
