/*
 * Holds one ad request for a zone: its constructor settings, a Waterfall that loads the ad, timing
 * fields and a per-event map of first reports. startWaterfall stamps the zone on each profile and
 * runs a fresh Waterfall. getAdView then takes the view from the waterfall's AdLoader and attaches
 * tracker, overlay and listener callbacks. Those callbacks, and outside callers, go through
 * trackEvent, which builds a parameter map and forwards it to the AdsAPI.AdRequestListener.
 * equals, hashCode and toString read only the six constructor values, never the waterfall, timing
 * or event state.
 */
package com.calldorado.ads.adsapi.models;

import android.content.Context;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.calldorado.ads.adsapi.AdloadingState;
import com.calldorado.ads.adsapi.AdsAPI;
import com.calldorado.ads.adsapi.Waterfall;
import com.calldorado.ads.adsapi.WaterfallState;
import com.calldorado.base.AdClickOverlay;
import com.calldorado.base.OnSeenInterface;
import com.calldorado.base.VisibilityTracker;
import com.calldorado.base.listeners.AbstractListener;
import com.calldorado.base.listeners.BannerListener;
import com.calldorado.base.loaders.AdLoader;
import com.calldorado.base.logging.CLog;
import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.views.CAdView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class AdRequest {

    public static final Companion Companion = new Companion(null);

    /**
     * Counts the getAdView calls that found a non-null view; nothing in this class resets it.
     */
    public int requestCount = 0;
    public final String zone;
    public AbstractListener listener;
    public boolean allowCache;
    public String externalId;
    public AdsAPI.AdRequestListener requestListener;
    /**
     * Milliseconds since the epoch, set in the constructor; zero means not started, which makes
     * isWithinHour false and lets markStarted restamp it.
     */
    public long startTime;
    /**
     * Stays 0 until the first "clicked" event is tracked; later clicks do not move it, and
     * isWithinHour treats any non-zero value as a click having happened.
     */
    public long lastClickTime;
    /**
     * Replaced by a new instance on every startWaterfallInternal call, so a reference taken
     * earlier keeps pointing at the old waterfall.
     */
    public Waterfall waterfall;
    public final Context context;
    public AdloadingState loadingState = AdloadingState.NOT_STARTED;
    public String stateText = "";
    // tracks per event whether it has been reported before
    public HashMap<String, Boolean> eventFlags = MapsKt.hashMapOf(
            new Pair<>("displayed", false),
            new Pair<>("viewed", false),
            new Pair<>("loaded", false),
            new Pair<>("closed", false),
            new Pair<>("impression", false),
            new Pair<>("error", false),
            new Pair<>("clicked", false),
            new Pair<>("clickedreturned", false),
            new Pair<>("paused", false),
            new Pair<>("resumed", false),
            new Pair<>("overlay_clicked", false)
    );
    /**
     * Starts as UN_INITIALIZED and changes here only through setInitStatus.
     */
    public AdRequestInitStatus initStatus = AdRequestInitStatus.UN_INITIALIZED;


    public final void incrementRequestCount() {
        requestCount++;
    }

    public final int getRequestCount() {
        return requestCount;
    }

    /**
     * May return null when the waterfall has no loader; every caller in this class checks for
     * that.
     */
    public final AdLoader getAdLoader() {
        return getWaterfall().getAdLoader();
    }

    public final AdRequestInitStatus getInitStatus() {
        return initStatus;
    }

    /**
     * Each call that finds a view increments requestCount and replaces the view's visibility
     * tracker, click overlay and the loader's listener, so only the callbacks made by the latest
     * call stay attached. Any exception during this wiring makes the method return null instead of
     * the view.
     */
    public final CAdView getAdView() {
        CAdView cadView = null;
        try {
            AdLoader adLoader = getAdLoader();
            cadView = adLoader != null ? adLoader.getAdView() : null;
            OnSeenInterface onSeenInterface = new OnSeenInterface() {
                @Override
                public void onDisplayed() {
                    try {
                        fireEvent(AdRequest.this, "displayed", null, 2, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResumed() {
                    try {
                        fireEvent(AdRequest.this, "resumed", null, 2, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onViewed(long seenTime) {
                    try {
                        // The seen time goes out as the event message, so a seen time of 1500 is
                        // reported with message "1500"; "viewed" is then forwarded to onViewed.
                        trackEvent("viewed", String.valueOf(seenTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            if (cadView != null) {
                incrementRequestCount();
                cadView.setVisibilityTracker(new VisibilityTracker(onSeenInterface));

                AdLoader adLoader1 = getAdLoader();
                // With no loader the overlay is set to null; otherwise a tap on the overlay
                // reports "overlay_clicked".
                cadView.setClickOverlay(adLoader1 != null ? new AdClickOverlay(adLoader1, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        fireEvent(AdRequest.this, "overlay_clicked", null, 2, null);
                        return Unit.INSTANCE;
                    }
                }) : null);


                AdLoader adLoader2 = getAdLoader();
                if (adLoader2 != null) {
                    // Each override calls super first so the base BannerListener handling still
                    // runs, then reports the event; a failure while reporting is printed and does
                    // not reach the loader.
                    adLoader2.setListener(new BannerListener() {
                        @Override
                        public void onAdClicked(AdLoader adLoader) {
                            Intrinsics.checkNotNullParameter(adLoader, "adLoader");
                            super.onAdClicked(adLoader);
                            try {
                                fireEvent(AdRequest.this, "clicked", null, 2, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            try {
                                fireEvent(AdRequest.this, "impression", null, 2, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            try {
                                fireEvent(AdRequest.this, "closed", null, 2, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cadView;
    }

    public static final int LIMIT = 8;
    public AdRequest(
            Context context,
            String zoneStr,
            AbstractListener abstractListener,
            boolean allowCache,
            String externalIdStr,
            AdsAPI.AdRequestListener adRequestListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(zoneStr, "zoneStr");
        Intrinsics.checkNotNullParameter(externalIdStr, "externalIdStr");
        Intrinsics.checkNotNullParameter(adRequestListener, "adRequestListener");
        this.context = context;
        this.zone = zoneStr;
        this.listener = abstractListener;
        this.allowCache = allowCache;
        this.externalId = externalIdStr;
        this.requestListener = adRequestListener;
        this.waterfall = new Waterfall(context);
        this.startTime = System.currentTimeMillis();
    }

    public AdRequest(Context context, String zoneStr, AbstractListener abstractListener, boolean allowCache, String externalIdStr, AdsAPI.AdRequestListener adRequestListener, int mask,
                        DefaultConstructorMarker defaultConstructorMarker) {
        // Each set mask bit swaps in a default: 2 gives zone "", 4 a null listener, 8 allowCache
        // false, 16 externalId "". No bit is checked for context or adRequestListener, so those
        // two are always taken as passed.
        this(context, (mask & 2) != 0 ? "" : zoneStr, (mask & 4) != 0 ? null : abstractListener, (mask & 8) != 0 ? false : allowCache, (mask & 16) != 0 ? "" : externalIdStr, adRequestListener);
    }

    // reports an event with an empty message when bit 2 of the mask is set
    public static void fireEvent(AdRequest request, String eventName, String message, int mask, Object marker) {
        // Callers here pass a null message with bit 2 set, which turns it into "" and so satisfies
        // trackEvent's non-null check on the message.
        request.trackEvent(eventName, (mask & 2) != 0 ? "" : message);
    }


    /**
     * Falls back to "" if reading the id throws, so trackEvent can still build its parameter map.
     */
    public final String getWaterfallId() {
        String s = "";
        try {
            s = getWaterfall().getWaterfallId();
        } catch (Exception ignored) {}
        return s;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdRequest)) {
            return false;
        }
        AdRequest adRequest = (AdRequest) obj;
        if (!Intrinsics.areEqual(this.context, adRequest.context)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.zone, adRequest.zone)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.listener, adRequest.listener)) {
            return false;
        }
        if (this.allowCache != adRequest.allowCache) {
            return false;
        }
        if (!Intrinsics.areEqual(this.externalId, adRequest.externalId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.requestListener, adRequest.requestListener)) {
            return false;
        }
        return true;
    }

    public final long getLastClickTime() {
        return this.lastClickTime;
    }

    public final AdsAPI.AdRequestListener getRequestListener() {
        return this.requestListener;
    }

    @Override
    public int hashCode() {
        // Mixes the same six fields that equals compares, in the same order, multiplying by 31 at
        // each step; a null listener adds 0 and allowCache adds 1 or 0, so equal requests get
        // equal hashes.
        int hash = ((this.context.hashCode() * 31) + this.zone.hashCode()) * 31;
        AbstractListener abstractListener = this.listener;
        int hashWithListener = (hash + (abstractListener == null ? 0 : abstractListener.hashCode())) * 31;
        int cacheBit = this.allowCache ? 1 : 0;
        return ((((hashWithListener + cacheBit) * 31) + this.externalId.hashCode()) * 31) + this.requestListener.hashCode();
    }

    public final Waterfall getWaterfall() {
        return this.waterfall;
    }

    public final WaterfallState getWaterfallState() {
        WaterfallState waterfallState;
        try {
            waterfallState = getWaterfall().getState();
        } catch (Exception e) {
            // Any failure while reading the state is reported as NOT_STARTED.
            waterfallState = WaterfallState.NOT_STARTED;
        }
        return waterfallState;
    }

    public final String getZone() {
        return this.zone;
    }

    /**
     * True only if the request started less than one hour ago and no click was recorded; e.g.
     * startTime 1,000,000 and now 2,800,000 gives 1,800,000 < 3,600,000, so with lastClickTime 0
     * the result is true. Any exception yields false.
     */
    public final boolean isWithinHour() {
        boolean within = false;
        try {
            boolean recent = false;
            if (this.startTime != 0) {
                if (System.currentTimeMillis() - this.startTime < 3600000) {
                    recent = true;
                }
            }
            if (recent && getLastClickTime() == 0) {
                within = true;
            }
        } catch (Exception e) {
        }
        return within;
    }

    /**
     * Records whether this is the first report of the event, collects the request's context into a
     * parameter map and forwards it to the matching AdRequestListener method. Exceptions,
     * including those thrown by the listener, are printed and swallowed so ad view callbacks keep
     * working.
     */
    public final void trackEvent(String eventName, String message) {
        Intrinsics.checkNotNullParameter(eventName, "stringStr");
        Intrinsics.checkNotNullParameter(message, "messageStr");
        try {
            Locale locale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
            // Lowercasing lets "Clicked" and "clicked" share one flag and one dispatch case.
            String lowerCase = eventName.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");

            boolean isFirst = false;
            // Only names already in eventFlags get first-report tracking; for example, the first
            // "loaded" finds false, so isFirst is true and the flag becomes true, and every later
            // "loaded" sees isFirst false. Unknown names leave isFirst false and add no key.
            if (eventFlags.containsKey(lowerCase)) {
                isFirst = Intrinsics.areEqual(eventFlags.get(lowerCase), false);
                eventFlags.put(lowerCase, true);
            }

            AdLoader keyLoader = getAdLoader();
            String adKey = keyLoader != null ? keyLoader.getAdKey() : null;
            AdLoader providerLoader = getAdLoader();
            String provider = providerLoader != null ? providerLoader.getProvider() : null;

            // "waterfall_index" is the waterfall's current profile index as text, and "name"
            // prefixes the lowercased event, e.g. "cdo_ad_loaded"; a missing loader yields empty
            // ad_key and provider.
            HashMap<String, String> params = MapsKt.hashMapOf(
                    new Pair<>("zone", zone),
                    new Pair<>("waterfall_id", getWaterfallId()),
                    new Pair<>("waterfall_index", String.valueOf(getWaterfall().getProfileIndex())),
                    new Pair<>("message", message),
                    new Pair<>("ad_key", adKey != null ? adKey : ""),
                    new Pair<>("provider", provider != null ? provider : ""),
                    new Pair<>("is_first", String.valueOf(isFirst)),
                    new Pair<>("name", "cdo_ad_" + lowerCase)
            );

            // Dispatches on the string's hash, and each case confirms the name with equals before
            // acting. Names with no case here, such as "paused" or "clickedreturned", only update
            // eventFlags, and "resumed" matches but calls no listener method.
            switch (lowerCase.hashCode()) {
                case -844289224:
                    if (lowerCase.equals("overlay_clicked")) {
                        getRequestListener().onOverlayClicked(this, params);
                        break;
                    }
                    break;
                case 1097547223:
                    if (lowerCase.equals("resumed")) {
                        // not forwarded to the listener
                    }
                    break;
                case 860524583:
                    if (lowerCase.equals("clicked")) {
                        // Only the first click stamps the time, which ends the window in which
                        // isWithinHour can return true.
                        if (isFirst) {
                            lastClickTime = System.currentTimeMillis();
                        }
                        getRequestListener().onClicked(this, params);
                    }
                    break;
                case -1097519099:
                    if (lowerCase.equals("loaded")) {
                        getRequestListener().onLoaded(this, params);
                    }
                    break;
                case 247594209:
                    if (lowerCase.equals("displayed")) {
                        getRequestListener().onDisplayed(this, params);
                    }
                    break;
                case 96784904:
                    if (lowerCase.equals("error")) {
                        getRequestListener().onError(this, params);
                    }
                    break;
                case -1357520532:
                    if (lowerCase.equals("closed")) {
                        getRequestListener().onClosed(this, params);
                    }
                    break;
                case 120623625:
                    if (lowerCase.equals("impression")) {
                        getRequestListener().onImpression(this, params);
                    }
                    break;
                case -816631292:
                    if (lowerCase.equals("viewed")) {
                        getRequestListener().onViewed(this, params);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void setInitStatus(AdRequestInitStatus initStatus) {
        Intrinsics.checkNotNullParameter(initStatus, "adRequestInitStatus");
        this.initStatus = initStatus;
    }

    public final void setRequestListener(AdsAPI.AdRequestListener adRequestListener) {
        Intrinsics.checkNotNullParameter(adRequestListener, "<set-?>");
        this.requestListener = adRequestListener;
    }

    /**
     * Restamps startTime only when it is 0, leaving an earlier start untouched, and returns true
     * once that check has run.
     */
    public final boolean markStarted() {
        boolean started = false;
        try {
            if (this.startTime == 0) {
                this.startTime = System.currentTimeMillis();
            }
            started = true;
        } catch (Exception e) {
        }
        return started;
    }


    /**
     * Rejects a null list up front, then hands over to startWaterfallInternal.
     */
    public final void startWaterfall(List<AdProfileModel> profilesList) {
        Intrinsics.checkNotNullParameter(profilesList, "profilesList");
        startWaterfallInternal(profilesList);
    }

    public final void startWaterfallInternal(List<AdProfileModel> list) {
        try {
            // Writes this request's zone into each profile object, changing the caller's list
            // elements in place.
            for (AdProfileModel adProfileModel : list) {
                adProfileModel.setZone(this.zone);
            }
            // A new Waterfall per start discards any state of the previous run before the profiles
            // are handed to it together with this request.
            this.waterfall = new Waterfall(this.context);
            this.waterfall.start(list, this);
        } catch (Exception e) {
            // On any failure the current waterfall is marked ERROR with the message and the
            // listener gets a one-entry map under "message", so the request never stays silently
            // unstarted.
            CLog.log("7.0_AdRequest", "startWaterfall Exception " + e.getMessage());
            getWaterfall().setMessage("AdRequest startWaterfall Exception " + e.getMessage());
            getWaterfall().setState(WaterfallState.ERROR);
            requestListener.onWaterfallError(this, MapsKt.hashMapOf(
                    new Pair<>("message", "AdRequest startWaterfall Exception " + e.getMessage())
            ));
        }
    }


    /**
     * Lists only the six constructor values, labelled with the constructor's parameter names.
     */
    public String toString() {
        return "AdRequest(context=" + this.context + ", zoneStr=" + this.zone + ", adListenerObj=" + this.listener + ", allowCache=" + this.allowCache + ", externalIdStr=" + this.externalId + ", adRequestListener=" + this.requestListener + ')';
    }

    /**
     * Carries no members; its public constructor ignores the marker and calls the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
