/*
 * Runs an ad waterfall: it tries a list of ad profiles in order, one at a time, until one loads an
 * ad, none are left, or the caller cancels. start stores the profiles and the request, selects
 * index 0 and calls executeAdLoading. executeAdLoading builds a loader through AdLoaderFactory,
 * arms a per-attempt timeout Timer and calls loadAd. The loader callbacks and the timer then race
 * to leave the REQUESTED state through the synchronized leaveRequested, and the winner either ends
 * the waterfall or moves on to the next profile. Two state machines drive the run: WaterfallState
 * for the whole run and AdloadingState for the current attempt. Changes made through setState or
 * setAdloadingState become events, built by fireWaterfallEvent or fireAdEvent as string maps with
 * ids, timings and a first-time flag, and sent to the request's listener; pause and resume halt
 * and retry the current attempt and keep paused time out of the running time.
 */
package com.calldorado.ads.adsapi;

import android.content.Context;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import com.calldorado.ads.adsapi.models.AdLoaderFactory;
import com.calldorado.ads.adsapi.models.AdRequest;
import com.calldorado.base.listeners.OnAdLoaderFinishedListener;
import com.calldorado.base.loaders.AdLoader;
import com.calldorado.base.logging.CLog;
import com.calldorado.base.models.AdProfileModel;
import com.calldorado.base.models.AdProvider;
import com.calldorado.base.models.CalldoradoAdsError;
import com.calldorado.base.providers.applovin.AppLovinNativeBiddingLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/**
 * One instance serves one run, because start does nothing once the state is finished. A new
 * request therefore needs a new Waterfall, which also gets a new waterfallId.
 */
public final class Waterfall {

    /**
     * Handed to AdLoaderFactory for every loader this waterfall builds.
     */
    public final Context context;

    /**
     * Set only by start. Until then, code that reads it raises an uninitialized-property
     * exception, which the callers' catch blocks turn into false or an error path.
     */
    public List<AdProfileModel> adProfileModels;
    /**
     * Profile of the attempt in progress, read from adProfileModels at profileIndex by
     * executeAdLoading. Its timeout sets the timer delay.
     */
    public AdProfileModel currentProfile;
    /**
     * Loader of the current attempt, or null when the factory returned none. isCurrentAdLoader
     * checks callbacks against it, and event payloads read its key and provider.
     */
    public AdLoader adLoader;

    /**
     * Starts at -1 so that start's move to 0 selects the first profile. moveToNextProfile then
     * advances it by one per step.
     */
    public int profileIndex;
    /**
     * Random UUID fixed at construction and sent as waterfall_id in both kinds of payload, so
     * listeners can group the events of one run.
     */
    public String waterfallId;

    /**
     * Whole-run state: NOT_STARTED, then STARTED, PAUSED or RESUMED, and finally one of the four
     * states that isFinished groups as the end: ERROR, SUCCESS, FAILED or CANCELLED.
     */
    public WaterfallState state;
    /**
     * State of the current attempt only. The loader callbacks, the timer, pause or cancel move it
     * out of REQUESTED.
     */
    public AdloadingState adloadingState;

    /**
     * Set when start finds a non-empty list. While it is 0, getTotalTime and getRunningTime return
     * 0 and cancel does nothing.
     */
    public long startTime;
    /**
     * Stamped by setState on reaching an end state, which freezes the total and running times.
     */
    public long endTime;
    /**
     * Set by pause and cleared by resume after its span has been added to totalPausedTime.
     */
    public long pauseStartTime;
    /**
     * Sum of the completed pause spans, subtracted in getRunningTime.
     */
    public long totalPausedTime;

    /**
     * Restarted by resetAdLoading and again just before loadAd, so ad_time_total measures the
     * request of the current profile.
     */
    public long adLoadStartTime;
    /**
     * Set by the success and failure callbacks, including those from loaders that are no longer
     * current.
     */
    public long adLoadEndTime;
    /**
     * Task of the current timeout. Its cancel also stops its own Timer thread.
     */
    public TimerTask adTimer;

    /**
     * Last values reported by loader callbacks, copied into the reward, revenue and init_time
     * payload entries.
     */
    public int reward;
    public double revenue;
    public long providerInitTime;

    /**
     * Supplies the zone and the listener that receives every delivered event. While it is null,
     * delivery throws and the event is swallowed by the fire methods' catch.
     */
    public AdRequest adRequest;
    /**
     * Sent as waterfall_message. Many steps overwrite it, so it holds only the most recent note.
     */
    public String message;

    // Tracks per event name whether it has already been reported
    public HashMap<String, Boolean> waterfallEventFlags;
    /**
     * Works like waterfallEventFlags, but resetAdLoading replaces it on each attempt, so is_first
     * becomes true again for the first "requested" or "success" event of each profile.
     */
    public HashMap<String, Boolean> adEventFlags;

    public static final Companion companion = new Companion(null);
    public static final int MAX_PROFILES = 8;

    /**
     * Holds no state. The marker constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Creates a fresh id, sets both states to NOT_STARTED and the index to -1, and marks every
     * event flag as not yet reported.
     */
    public Waterfall(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        String randomUUID1 = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(randomUUID1, "randomUUID().toString()");
        waterfallId = randomUUID1;
        state = WaterfallState.NOT_STARTED;
        adloadingState = AdloadingState.NOT_STARTED;
        profileIndex = -1;
        message = "";
        // The keys are the lowercase state names plus "cached". Any other event name, such as
        // "not_started", is never flagged and always reports is_first "false".
        waterfallEventFlags = MapsKt.hashMapOf(
                TuplesKt.to("started", false),
                TuplesKt.to("failed", false),
                TuplesKt.to("success", false),
                TuplesKt.to("cancelled", false),
                TuplesKt.to("paused", false),
                TuplesKt.to("resumed", false),
                TuplesKt.to("error", false),
                TuplesKt.to("cached", false)
        );
        // The keys are the lowercase AdloadingState names plus "revenue". "reward" and
        // "provider_initialized" are not keys, so those events always carry is_first "false".
        adEventFlags = MapsKt.hashMapOf(
                TuplesKt.to("error", false),
                TuplesKt.to("requested", false),
                TuplesKt.to("success", false),
                TuplesKt.to("failed", false),
                TuplesKt.to("timeout", false),
                TuplesKt.to("cancelled", false),
                TuplesKt.to("revenue", false)
        );
    }

    /**
     * RESUMED counts as active just like STARTED, so start ignores calls during loading and pause
     * still works after a resume.
     */
    public final boolean isActive() {
        return getState() == WaterfallState.STARTED || getState() == WaterfallState.RESUMED;
    }

    public final boolean isPaused() {
        return getState() == WaterfallState.PAUSED;
    }

    /**
     * These four states are treated as the end: they block start and cancel, stop further loading
     * and trigger the endTime stamp.
     */
    public final boolean isFinished() {
        return getState() == WaterfallState.ERROR || getState() == WaterfallState.SUCCESS
                || getState() == WaterfallState.FAILED || getState() == WaterfallState.CANCELLED;
    }

    public final boolean isCancelled() {
        return getState() == WaterfallState.CANCELLED;
    }

    public final boolean isSuccess() {
        return getState() == WaterfallState.SUCCESS;
    }

    /**
     * Advances only when another profile exists. With 3 profiles, index 1 becomes 2 and returns
     * true, while index 2 stays put and returns false. An unset list also yields false.
     */
    public final boolean moveToNextProfile() {
        try {
            List<AdProfileModel> list = this.adProfileModels;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAdProfileModelsList");
                list = null;
            }
            if (list.size() > getProfileIndex() + 1) {
                setProfileIndex(getProfileIndex() + 1);
                return true;
            }
        } catch (Exception e) {
            // no further profile available
        }
        return false;
    }

    /**
     * Accepts any index below the list size. Otherwise, or when the list is unset, it keeps the
     * old index and returns false.
     */
    public final boolean setProfileIndex(int i) {
        try {
            List<AdProfileModel> list = this.adProfileModels;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAdProfileModelsList");
                list = null;
            }
            if (list.size() <= i) {
                return false;
            }
            this.profileIndex = i;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Every call is logged, but only a real change updates the state and fires an event, so
     * setting the same state twice reports once. endTime is stamped before the event fires, so the
     * end event already carries final totals. With a start at 1000 and an end at 4000,
     * waterfall_time_total is "3000".
     */
    public final void setState(WaterfallState waterfallState) {
        Intrinsics.checkNotNullParameter(waterfallState, "waterfallStateEnum");
        try {
            CLog.log("7.0_Waterfall", waterfallState.name());
            if (getState() != waterfallState) {
                this.state = waterfallState;
                if (isFinished()) {
                    this.endTime = System.currentTimeMillis();
                }
                this.fireWaterfallEvent(waterfallState.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same change-only rule as setState. The event is named after the state, so
     * TIMEOUT reaches onAdTimeout and REQUESTED reaches onAdRequested. This method is not
     * synchronized; exits from REQUESTED go through leaveRequested for that.
     */
    public final void setAdloadingState(AdloadingState adloadingState) {
        Intrinsics.checkNotNullParameter(adloadingState, "adloadingStateEnum");
        try {
            CLog.log("7.0_Waterfall", adloadingState.name());
            if (this.adloadingState != adloadingState) {
                this.adloadingState = adloadingState;
                this.fireAdEvent(adloadingState.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setMessage(String str) {
        Intrinsics.checkNotNullParameter(str, "messageStr");
        this.message = str;
    }

    /**
     * Replaces the stored task without cancelling the old one. executeAdLoading calls
     * stopTimeoutTimers before storing a new task.
     */
    public final void setAdTimer(TimerTask timerTask) {
        Intrinsics.checkNotNullParameter(timerTask, "<set-?>");
        this.adTimer = timerTask;
    }

    /**
     * An active run ignores the call. A paused run resumes with its stored list and request and
     * ignores the arguments. A finished run ignores the call. Only a fresh waterfall starts a new
     * run.
     */
    public final void start(List<AdProfileModel> list, AdRequest ad) {
        Intrinsics.checkNotNullParameter(list, "adProfileModelsList");
        Intrinsics.checkNotNullParameter(ad, "adRequest");
        try {
            if (!isActive()) {
                if (getState() == WaterfallState.PAUSED) {
                    resume();
                } else if (!isFinished()) {
                    this.adProfileModels = list;
                    this.adRequest = ad;
                    if (list == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mAdProfileModelsList");
                        list = null;
                    }
                    // An empty list ends the run in ERROR before any loading, and startTime stays
                    // 0.
                    if (list.size() > 0) {
                        // Stamped before STARTED fires, so the started payload already has a
                        // nonzero time base.
                        this.startTime = System.currentTimeMillis();
                        if (setProfileIndex(0)) {
                            setState(WaterfallState.STARTED);
                        } else {
                            this.setMessage("waterfall index 0 could not be set");
                            this.setState(WaterfallState.ERROR);
                        }
                    } else {
                        this.setMessage("waterfall has no profiles");
                        this.setState(WaterfallState.ERROR);
                    }
                    // Loading starts only if the run became active. After ERROR it is skipped.
                    if (this.isActive()) {
                        this.executeAdLoading();
                    }
                }
            }
        } catch (Exception e) {
            // The exception text, when present, becomes waterfall_message of the ERROR event.
            String message = e.getMessage();
            if (message != null) {
                this.setMessage(message);
            }
            this.setState(WaterfallState.ERROR);
        }
    }

    /**
     * The timestamp is taken before PAUSED fires so that resume can measure the pause. An
     * outstanding request becomes CANCELLED, which makes leaveRequested refuse its later callback
     * and its timer. The loader is not told, and the timer stays armed; when it fires it only logs
     * that it was ignored.
     */
    public final void pause() {
        try {
            if (isActive()) {
                pauseStartTime = System.currentTimeMillis();
                this.setState(WaterfallState.PAUSED);
                if (getAdloadingState() == AdloadingState.REQUESTED) {
                    this.setAdloadingState(AdloadingState.CANCELLED);
                }
            }
        } catch (Exception e) {
            // A failure here fires an "error" waterfall event but leaves the state unchanged.
            CLog.log("7.0_Waterfall", "pause Exception " + e.getMessage());
            this.setMessage("7.0_Waterfallpause Exception " + e.getMessage());
            this.fireWaterfallEvent("error");
        }
    }

    /**
     * Pausing at 2000 and resuming at 2500 adds 500 to totalPausedTime. Loading restarts with a
     * fresh attempt at the same profileIndex, not the next one.
     */
    public final void resume() {
        try {
            if (getState() == WaterfallState.PAUSED) {
                if (pauseStartTime > 0) {
                    totalPausedTime += System.currentTimeMillis() - pauseStartTime;
                }
                pauseStartTime = 0L;
                this.setState(WaterfallState.RESUMED);
                this.executeAdLoading();
            }
        } catch (Exception e) {
            CLog.log("7.0_Waterfall", "resume Exception " + e.getMessage());
            this.setMessage("7.0_Waterfallresume Exception " + e.getMessage());
            this.fireWaterfallEvent("error");
        }
    }

    /**
     * Has no effect before a run has a startTime or after it has finished. The timer is stopped
     * first so it cannot advance the run. The attempt is marked CANCELLED before the waterfall, so
     * the ad "cancelled" event is delivered ahead of the waterfall one. A success callback
     * arriving later sees a cancelled run and only logs.
     */
    public final void cancel() {
        if (!isFinished()) {
            if (startTime > 0) {
                stopTimeoutTimers();
                if (getAdloadingState() == AdloadingState.NOT_STARTED || getAdloadingState() == AdloadingState.REQUESTED) {
                    this.setAdloadingState(AdloadingState.CANCELLED);
                }
                this.setState(WaterfallState.CANCELLED);
            }
        }
    }

    /**
     * Before the first attempt stores a task, getAdTimer throws, and this catch only logs it.
     */
    public final void stopTimeoutTimers() {
        try {
            getAdTimer().cancel();
        } catch (Exception e) {
            CLog.log("7.0_Waterfall", "stopTimeoutTimers Exception " + e.getMessage());
        }
    }

    public final void clearMessage() {
        this.setMessage("");
    }

    // Moves an outstanding request to the given state; only one caller can win.
    private synchronized boolean leaveRequested(AdloadingState next) {
        if (getAdloadingState() != AdloadingState.REQUESTED) {
            return false;
        }
        // The listener event for the new state is delivered while this instance's lock is held.
        setAdloadingState(next);
        return true;
    }

    /**
     * Assigns the field directly, so going back to NOT_STARTED fires no event. The fresh flag map
     * resets is_first for this attempt.
     */
    public final void resetAdLoading() {
        adloadingState = AdloadingState.NOT_STARTED;
        adLoadStartTime = System.currentTimeMillis();
        adLoadEndTime = 0L;
        adEventFlags = MapsKt.hashMapOf(
                TuplesKt.to("error", false),
                TuplesKt.to("requested", false),
                TuplesKt.to("success", false),
                TuplesKt.to("failed", false),
                TuplesKt.to("timeout", false),
                TuplesKt.to("cancelled", false),
                TuplesKt.to("revenue", false)
        );
    }

    /**
     * Compares ad units, not object identity, so a callback from any loader whose profile has the
     * same ad unit as the current one counts as current. A null argument or a missing current
     * loader makes checkNotNull throw, and the catch returns false.
     */
    public final boolean isCurrentAdLoader(AdLoader adLoader) {
        try {
            Intrinsics.checkNotNull(adLoader);
            String str = adLoader.getAdProfileModel().getAdUnit();
            AdLoader currentLoader = this.adLoader;
            Intrinsics.checkNotNull(currentLoader);
            return Intrinsics.areEqual(str, currentLoader.getAdProfileModel().getAdUnit());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs one attempt for the profile at profileIndex. Failures found here, such as no loader or
     * an exception, advance at once by calling this method again, one nested level per failing
     * profile. Take profiles A, B and C: A times out, so the timer thread moves to index 1. B gets
     * no loader, so the attempt records ERROR and the method recurses to index 2. C succeeds, and
     * the run ends in SUCCESS.
     */
    public final void executeAdLoading() {
        CLog.log("7.0_Waterfall", "executeAdLoading");
        try {
            resetAdLoading();
            this.setAdloadingState(AdloadingState.NOT_STARTED);
            // A call made after the run ended only marks the attempt CANCELLED and loads nothing.
            if (isFinished()) {
                CLog.log("7.0_Waterfall", "Waterfall is already finished");
                this.setAdloadingState(AdloadingState.CANCELLED);
            } else {
                List<AdProfileModel> list = this.adProfileModels;
                if (list == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mAdProfileModelsList");
                    list = null;
                }
                AdProfileModel adProfileModel = list.get(getProfileIndex());
                this.currentProfile = adProfileModel;
                if (adProfileModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mAdProfileModelObj");
                    adProfileModel = null;
                }
                adProfileModel.setRequestTime(System.currentTimeMillis());
                AdLoaderFactory.Companion factory = AdLoaderFactory.Companion;
                Context loaderContext = this.context;
                AdProfileModel profile = this.currentProfile;
                if (profile == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mAdProfileModelObj");
                    profile = null;
                }
                // All callbacks of this listener point back to this Waterfall. Success and failure
                // re-check isCurrentAdLoader and leaveRequested, because they can arrive after a
                // timeout, pause or cancel.
                AdLoader createdLoader = factory.createAdLoader(loaderContext, profile, new OnAdLoaderFinishedListener() {
                    @Override
                    public void onAdLoaderReward(AdLoader loader, int amount, String labelStr) {
                        Intrinsics.checkNotNullParameter(labelStr, "labelStr");
                        // Reward is not checked against the current loader or state, so any
                        // loader's reward is stored and reported.
                        Waterfall.this.reward = amount;
                        CLog.log("7.0_Waterfall", amount + " from " + labelStr);
                        Waterfall.this.setMessage(amount + " " + labelStr);
                        Waterfall.this.fireAdEvent("reward");
                    }

                    @Override
                    public void onAdLoaderSuccess(AdLoader loader, String detailsStr) {
                        Intrinsics.checkNotNullParameter(loader, "adLoader");
                        Intrinsics.checkNotNullParameter(detailsStr, "detailsStr");
                        CLog.log("7.0_Waterfall", "onAdLoaderSuccess");
                        // The end time and the message are recorded before the current-loader
                        // check, even for stale loaders.
                        Waterfall.this.adLoadEndTime = System.currentTimeMillis();
                        Waterfall.this.setMessage(detailsStr);
                        // A loader that is no longer current is still reported with a "success" ad
                        // event, but no state changes.
                        if (!Waterfall.this.isCurrentAdLoader(loader)) {
                            Waterfall.this.fireAdEvent("success");
                            CLog.log("7.0_Waterfall", "not current ad loader");
                            return;
                        }
                        // Winning the REQUESTED exit fires the ad "success" event, with the aspect
                        // ratio when available. The timer is then stopped and the run ends in
                        // SUCCESS, which stamps endTime.
                        if (Waterfall.this.leaveRequested(AdloadingState.SUCCESS)) {
                            Waterfall.this.stopTimeoutTimers();
                            Waterfall.this.setState(WaterfallState.SUCCESS);
                        } else {
                            // Losing the race, for example to a timeout or a pause, is reported as
                            // an extra "success" ad event, unless the run was cancelled.
                            if (!Waterfall.this.isCancelled()) {
                                Waterfall.this.setMessage("onAdLoaderSuccess but state is not REQUESTED");
                                Waterfall.this.fireAdEvent("success");
                            }
                            CLog.log("7.0_Waterfall", "onAdLoaderSuccess but state is not REQUESTED");
                        }
                    }

                    @Override
                    public void onProviderInitialized(AdLoader loader, String providerStr, long initTime) {
                        Intrinsics.checkNotNullParameter(loader, "adLoader");
                        Intrinsics.checkNotNullParameter(providerStr, "providerStr");
                        CLog.log("7.0_Waterfall", providerStr + " initialized in " + initTime);
                        // Not checked against the current loader. The init time is stored and
                        // reported as init_time.
                        Waterfall.this.providerInitTime = initTime;
                        Waterfall.this.fireAdEvent("provider_initialized");
                    }

                    @Override
                    public void onAdLoaderFailed(AdLoader loader, CalldoradoAdsError error) {
                        Intrinsics.checkNotNullParameter(error, "error");
                        CLog.log("7.0_Waterfall", "onAdLoaderFailed");
                        Waterfall.this.adLoadEndTime = System.currentTimeMillis();
                        // A stale loader's failure is reported as a "failed" ad event without
                        // changing any state.
                        if (!Waterfall.this.isCurrentAdLoader(loader)) {
                            Waterfall.this.fireAdEvent("failed");
                            CLog.log("7.0_Waterfall", "not current ad loader");
                            return;
                        }
                        String errorMessage = error.getMessage();
                        if (errorMessage != null) {
                            Waterfall.this.setMessage(errorMessage);
                        }
                        // Winning the exit fires the ad "failed" event. The run then tries the
                        // next profile, or ends in FAILED when none is left.
                        if (Waterfall.this.leaveRequested(AdloadingState.FAILED)) {
                            Waterfall.this.stopTimeoutTimers();
                            // No advance happens if the run ended or was paused in the meantime.
                            if (!Waterfall.this.isFinished() && !Waterfall.this.isPaused()) {
                                if (Waterfall.this.moveToNextProfile()) {
                                    Waterfall.this.executeAdLoading();
                                } else {
                                    Waterfall.this.setState(WaterfallState.FAILED);
                                }
                            }
                        } else {
                            // A failure that arrives after the attempt already left REQUESTED is
                            // reported only as an ad event.
                            Waterfall.this.fireAdEvent("failed");
                        }
                    }

                    @Override
                    public void onAdLoaderRevenue(AdLoader loader, double value, String placementIdStr) {
                        Intrinsics.checkNotNullParameter(placementIdStr, "placementIdStr");
                        // Not checked against the current loader or state. The value is stored and
                        // reported under "revenue".
                        Waterfall.this.revenue = value;
                        CLog.log("7.0_Waterfall", value + " from " + placementIdStr);
                        Waterfall.this.setMessage(value + " " + placementIdStr);
                        Waterfall.this.fireAdEvent("revenue");
                    }
                });
                this.adLoader = createdLoader;
                // A missing loader fires an ad "error" event and no timer is armed for this
                // profile. The run then moves to the next profile, or ends in FAILED.
                if (createdLoader == null) {
                    this.setAdloadingState(AdloadingState.ERROR);
                    if (moveToNextProfile()) {
                        this.executeAdLoading();
                    } else {
                        this.setState(WaterfallState.FAILED);
                    }
                    CLog.log("7.0_Waterfall", "No AdLoader is available for index " + getProfileIndex() + " provider " + this.currentProfile.getProvider());
                    return;
                }
                // Cancels the previous attempt's task and timer before the new one is stored, so
                // only one timeout is live.
                this.stopTimeoutTimers();
                adLoadStartTime = System.currentTimeMillis();
                CLog.log("7.0_Waterfall", "Calling loadAd for index " + getProfileIndex() + " provider " + this.currentProfile.getProvider());
                // Cleared so that the "requested" event does not carry the previous attempt's
                // note.
                this.clearMessage();
                // REQUESTED is set, and the timer is armed, before loadAd runs. This lets a
                // callback made from inside loadAd still win the exit.
                this.setAdloadingState(AdloadingState.REQUESTED);
                CLog.log("7.0_Waterfall", "starting timeout monitor in coroutine with " + this.currentProfile.getTimeout().getBaseMilliseconds() + " ms. for " + this.currentProfile.getNickname() + " ad with key " + this.currentProfile.getAdUnit());
                // Each attempt gets its own Timer and thread. Only the task is stored; cancelling
                // the task also cancels its timer.
                final Timer timer = new Timer("adTimeMonitor", false);
                // Marks the current request as timed out and moves on to the next profile
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public boolean cancel() {
                        timer.cancel();
                        return super.cancel();
                    }

                    @Override
                    public void run() {
                        // Cancelling this task first also cancels its own Timer, and the task
                        // already running is allowed to finish. The thread then ends after run
                        // returns.
                        Waterfall.this.stopTimeoutTimers();
                        // Proceeds only if the attempt is still REQUESTED. Moving it to TIMEOUT
                        // fires the onAdTimeout event.
                        if (Waterfall.this.leaveRequested(AdloadingState.TIMEOUT)) {
                            CLog.log("7.0_Waterfall", "mAdTimer hit. adding timeout");
                            AdLoader timedOutLoader = Waterfall.this.adLoader;
                            Intrinsics.checkNotNull(timedOutLoader);
                            // The state changes before the loader is told about the timeout, so
                            // any callback it makes in response is ignored.
                            timedOutLoader.onTimeout();
                            // Both the advance and the next attempt run on this timer thread.
                            if (Waterfall.this.moveToNextProfile()) {
                                Waterfall.this.executeAdLoading();
                            } else {
                                Waterfall.this.setState(WaterfallState.FAILED);
                            }
                        } else {
                            // Reached, for example, when pause or a callback already moved the
                            // attempt out of REQUESTED.
                            CLog.log("7.0_Waterfall",
                                    "mAdTimer hit but ignored becuase AdloadingState = " + Waterfall.this.getAdloadingState().name());
                        }
                    }
                };
                // The delay is the profile's base milliseconds; with 5000, run fires five seconds
                // later unless cancelled first. The Timer is non-daemon, and its thread lives
                // until the task is cancelled.
                timer.schedule(timerTask, this.currentProfile.getTimeout().getBaseMilliseconds());
                this.setAdTimer(timerTask);
                AdLoader adLoader = this.adLoader;
                Intrinsics.checkNotNull(adLoader);
                // Called last, after the state, the message and the timer are all in place.
                adLoader.loadAd();
            }
        } catch (Exception e) {
            // Any exception during the attempt is handled like a missing loader: the attempt is
            // marked ERROR and the run moves on. When no profile remains, the message is set and
            // the run ends in FAILED.
            this.setMessage("Error caught during executeAdLoading " + e.getMessage());
            this.setAdloadingState(AdloadingState.ERROR);
            CLog.log("7.0_Waterfall", getMessage());
            if (moveToNextProfile()) {
                this.executeAdLoading();
            } else {
                this.setMessage("No more elements left in Waterfall");
                this.setState(WaterfallState.FAILED);
            }
        }
    }

    /**
     * Builds the event payload and sends it to the matching listener method. The name is
     * lowercased with the root locale to match the flag keys and cases, for example REQUESTED
     * becomes "requested" and the name "cdo_ad_requested". Names without a case, such as
     * not_started, are built but never delivered. Exceptions, including a missing adRequest or a
     * throwing listener, are caught and printed.
     */
    public final void fireAdEvent(String str) {
        Intrinsics.checkNotNullParameter(str, "stringStr");
        try {
            String event = str.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(event, "this as java.lang.String).toLowerCase(locale)");
            boolean isFirst = false;
            // The first call for a known key sees false and then sets the flag. The first
            // "requested" of an attempt therefore reports is_first "true", and any repeat reports
            // "false".
            if (adEventFlags.containsKey(event)) {
                isFirst = Intrinsics.areEqual(adEventFlags.get(event), false);
                adEventFlags.put(event, true);
            }
            AdRequest currentRequest = this.adRequest;
            String zone;
            // The zone falls back to an empty string when there is no request or no zone.
            if (currentRequest == null || (zone = currentRequest.getZone()) == null) {
                zone = "";
            }
            AdLoader loader = getAdLoader();
            String adKey;
            if (loader == null || (adKey = loader.getAdKey()) == null) {
                adKey = "";
            }
            String provider;
            if (loader == null || (provider = loader.getProvider()) == null) {
                provider = "";
            }
            // All values are strings, and the times are computed at the moment the event fires.
            HashMap<String, String> eventData = MapsKt.hashMapOf(
                    TuplesKt.to("zone", zone),
                    TuplesKt.to("waterfall_id", getWaterfallId()),
                    TuplesKt.to("waterfall_index", String.valueOf(getProfileIndex())),
                    TuplesKt.to("waterfall_message", getMessage()),
                    TuplesKt.to("waterfall_time_total", String.valueOf(getTotalTime())),
                    TuplesKt.to("waterfall_time_running", String.valueOf(getRunningTime())),
                    TuplesKt.to("ad_time_total", String.valueOf(getAdTime())),
                    TuplesKt.to("ad_key", adKey),
                    TuplesKt.to("provider", provider),
                    TuplesKt.to("is_first", String.valueOf(isFirst)),
                    TuplesKt.to("name", Intrinsics.stringPlus("cdo_ad_", event))
            );

            switch (event) {
                // Revenue, reward and provider_initialized add their own extra key to the shared
                // payload.
                case "revenue": {
                    eventData.put("revenue", String.valueOf(this.revenue));
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onAdRevenue(this.adRequest, eventData);
                    break;
                }
                case "timeout": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onAdTimeout(this.adRequest, eventData);
                    break;
                }
                case "requested": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onAdRequested(this.adRequest, eventData);
                    break;
                }
                case "success": {
                    // Uses the current loader, not the loader that called back, to decide on
                    // media_aspect_ratio.
                    this.addMediaAspectRatio(this.adLoader, eventData);
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onAdSuccess(this.adRequest, eventData);
                    break;
                }
                case "provider_initialized": {
                    eventData.put("init_time", String.valueOf(providerInitTime));
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onProviderInitialized(this.adRequest, eventData);
                    break;
                }
                case "error": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onAdError(this.adRequest, eventData);
                    break;
                }
                case "reward": {
                    eventData.put("reward", String.valueOf(this.reward));
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onAdReward(this.adRequest, eventData);
                    break;
                }
                case "cancelled": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onAdCancelled(this.adRequest, eventData);
                    break;
                }
                case "failed": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onAdFailed(this.adRequest, eventData);
                    break;
                }
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors fireAdEvent, with three differences: it uses waterfallEventFlags, names events
     * "cdo_waterfall_" plus the lowercase name, and omits ad_time_total. Missing requests or
     * throwing listeners are printed and otherwise ignored.
     */
    public final void fireWaterfallEvent(String str) {
        Intrinsics.checkNotNullParameter(str, "stringStr");
        try {
            String event = str.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(event, "this as java.lang.String).toLowerCase(locale)");
            boolean isFirst = false;
            if (waterfallEventFlags.containsKey(event)) {
                isFirst = Intrinsics.areEqual(waterfallEventFlags.get(event), false);
                waterfallEventFlags.put(event, true);
            }
            AdRequest currentRequest = this.adRequest;
            String zone;
            if (currentRequest == null || (zone = currentRequest.getZone()) == null) {
                zone = "";
            }
            AdLoader loader = getAdLoader();
            String adKey;
            if (loader == null || (adKey = loader.getAdKey()) == null) {
                adKey = "";
            }
            String provider;
            if (loader == null || (provider = loader.getProvider()) == null) {
                provider = "";
            }
            HashMap<String, String> eventData = MapsKt.hashMapOf(
                    TuplesKt.to("zone", zone),
                    TuplesKt.to("waterfall_id", getWaterfallId()),
                    TuplesKt.to("waterfall_index", String.valueOf(getProfileIndex())),
                    TuplesKt.to("waterfall_message", getMessage()),
                    TuplesKt.to("waterfall_time_total", String.valueOf(getTotalTime())),
                    TuplesKt.to("waterfall_time_running", String.valueOf(getRunningTime())),
                    TuplesKt.to("ad_key", adKey),
                    TuplesKt.to("provider", provider),
                    TuplesKt.to("is_first", String.valueOf(isFirst)),
                    TuplesKt.to("name", Intrinsics.stringPlus("cdo_waterfall_", event))
            );

            switch (event) {
                // "cached" has a flag and a built payload but is not delivered to any listener
                // method.
                case "cached":
                    break;
                case "success": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onWaterfallSuccess(this.adRequest, eventData);
                    break;
                }
                case "resumed": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onWaterfallResumed(this.adRequest, eventData);
                    break;
                }
                case "cancelled": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onWaterfallCancelled(this.adRequest, eventData);
                    break;
                }
                case "failed": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onWaterfallFailed(this.adRequest, eventData);
                    break;
                }
                case "error": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onWaterfallError(this.adRequest, eventData);
                    break;
                }
                case "started": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onWaterfallStarted(this.adRequest, eventData);
                    break;
                }
                case "paused": {
                    AdRequest request = this.adRequest;
                    Intrinsics.checkNotNull(request);
                    request.getRequestListener().onWaterfallPaused(this.adRequest, eventData);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getWaterfallId() {
        return this.waterfallId;
    }

    public final WaterfallState getState() {
        return this.state;
    }

    public final AdloadingState getAdloadingState() {
        return this.adloadingState;
    }

    public final int getProfileIndex() {
        return this.profileIndex;
    }

    public final AdLoader getAdLoader() {
        return this.adLoader;
    }

    /**
     * Throws when no task has been stored yet. stopTimeoutTimers depends on catching that.
     */
    public final TimerTask getAdTimer() {
        TimerTask timerTask = this.adTimer;
        if (timerTask != null) {
            return timerTask;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mAdTimer");
        return null;
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Measures from startTime to endTime once the run has finished, or to now while it runs. Start
     * 1000 and end 4000 give 3000, and a run that never started gives 0.
     */
    public final long getTotalTime() {
        long start = this.startTime;
        if (start > 0) {
            long end = this.endTime;
            if (end > 0) {
                return end - start;
            }
            return System.currentTimeMillis() - this.startTime;
        }
        return 0L;
    }

    /**
     * Works like getTotalTime minus totalPausedTime. Start 1000, end 4000 and 500 ms paused give
     * 2500. A pause still in progress is not subtracted until resume adds it.
     */
    public final long getRunningTime() {
        long start = this.startTime;
        if (start > 0) {
            long end = this.endTime;
            if (end > 0) {
                return (end - start) - totalPausedTime;
            }
            return (System.currentTimeMillis() - this.startTime) - totalPausedTime;
        }
        return 0L;
    }

    /**
     * adLoadStartTime is set at each attempt, so the value is the elapsed time of the current
     * request. It is measured up to adLoadEndTime when a callback set it, or up to now otherwise.
     */
    public final long getAdTime() {
        long start = this.adLoadStartTime;
        if (start > 0) {
            long end = this.adLoadEndTime;
            if (end > 0) {
                return end - start;
            }
            return System.currentTimeMillis() - this.adLoadStartTime;
        }
        return 0L;
    }

    /**
     * Adds the ratio only when all of these hold: the provider is applovin, the loader is an
     * AppLovinNativeBiddingLoader, and the profile template is 3. A blank ratio is skipped.
     */
    public final void addMediaAspectRatio(AdLoader adLoader, HashMap<String, String> hashMap) {
        if (adLoader != null && Intrinsics.areEqual(adLoader.getAdProfileModel().getProvider(), AdProvider.applovin.name()) && (adLoader instanceof AppLovinNativeBiddingLoader) && adLoader.getAdProfileModel().getTemplate() == 3) {
            AppLovinNativeBiddingLoader appLovinNativeBiddingLoader = (AppLovinNativeBiddingLoader) adLoader;
            String ratio = appLovinNativeBiddingLoader.getRatio();
            if (!StringsKt.isBlank(ratio)) {
                hashMap.put("media_aspect_ratio", ratio);
            }
        }
    }
}
