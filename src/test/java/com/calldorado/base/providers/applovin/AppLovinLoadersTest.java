/*
 * Builds the interstitial, rewarded and native bidding loaders on a Robolectric activity and calls
 * their SDK listener callbacks directly with proxy ads. The tests check the click and close events
 * the loaders forward to an AbstractListener, and the media ratio a native loader takes from the
 * ad's main image. The loader-finished listener is a proxy that answers null to every call, so
 * finish notifications are ignored.
 */
package com.calldorado.base.providers.applovin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.calldorado.base.listeners.AbstractListener;
import com.calldorado.base.listeners.OnAdLoaderFinishedListener;
import com.calldorado.base.loaders.AdLoader;
import com.calldorado.base.models.AdProfileModel;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AppLovin SDK's ad events as the loaders pass them on; the SDK's calls are made here by hand. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinLoadersTest {
    /**
     * The loaders are built with an Activity, so a fully set-up one is created.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final OnAdLoaderFinishedListener loaderListener = (OnAdLoaderFinishedListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {OnAdLoaderFinishedListener.class}, (proxy, method, args) -> null);
    /**
     * Records forwarded clicks and closes in the order they arrive.
     */
    private final AbstractListener adListener = new AbstractListener() {
        @Override
        public void onAdClicked(AdLoader adLoader) {
            events.add("clicked");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    };

    private static AdProfileModel profile(String type, int template) {
        // A profile with the given type and template, a 5000 ms timeout, and empty or false values
        // elsewhere.
        return new AdProfileModel("applovin", type, "unit", "", template, null, false, false, new AdProfileModel.Timeout(5000));
    }

    private static MaxAd ad(MaxNativeAd nativeAd) {
        // getNativeAd returns the given ad and double-returning methods give 0.0, because a null
        // result cannot be unboxed to a primitive return type; every other method returns null.
        return (MaxAd) Proxy.newProxyInstance(MaxAd.class.getClassLoader(), new Class<?>[] {MaxAd.class},
                (proxy, method, args) -> method.getName().equals("getNativeAd") ? nativeAd
                        : method.getReturnType() == double.class ? 0.0 : null);
    }

    /** A shown interstitial or rewarded ad reports a tap as a click, and its close only once it is hidden. */
    @Test
    public void fullScreenAdsReportClickAndCloseAtTheirEvents() {
        AppLovinInterstitialBiddingLoader interstitial = new AppLovinInterstitialBiddingLoader(screen, loaderListener, profile("interstitial", 0));
        AppLovinRewardedBiddingLoader rewarded = new AppLovinRewardedBiddingLoader(screen, loaderListener, profile("rewarded", 0));
        interstitial.setListener(adListener);
        rewarded.setListener(adListener);
        interstitial.performTheAdLoad();
        rewarded.performTheAdLoad();
        // Runs whatever the loads posted to the main looper before the SDK listener objects are
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        MaxAd ad = ad(null);

        interstitial.mObjInterstitialActivity.onAdDisplayed(ad);
        interstitial.mObjInterstitialActivity.onAdClicked(ad);
        // Displaying the ad adds no event; only the click is forwarded.
        assertEquals(Arrays.asList("clicked"), events);
        interstitial.mObjInterstitialActivity.onAdHidden(ad);
        rewarded.mObjRewardedActivity.onAdDisplayed(ad);
        rewarded.mObjRewardedActivity.onAdClicked(ad);
        rewarded.mObjRewardedActivity.onAdHidden(ad);
        // Each close is reported only when the ad is hidden, giving click then close for both
        // loaders.
        assertEquals(Arrays.asList("clicked", "closed", "clicked", "closed"), events);
    }

    /** Media with no aspect ratio of its own takes the main image's width over its height. */
    @Test
    public void nativeMediaWithoutRatioTakesTheImageShape() {
        AppLovinNativeBiddingLoader loader = new AppLovinNativeBiddingLoader(screen, loaderListener, profile("native", 4));
        // A 200 × 100 bitmap as the main image.
        BitmapDrawable image = new BitmapDrawable(screen.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        MaxNativeAd nativeAd = new MaxNativeAd.Builder().setMainImage(new MaxNativeAd.MaxNativeAdImage(image)).build();

        loader.new NativeAdListener().onNativeAdLoaded(null, ad(nativeAd));

        // 200 / 100 gives the ratio 2.0, returned as a string.
        assertEquals("2.0", loader.getRatio());
    }
}
