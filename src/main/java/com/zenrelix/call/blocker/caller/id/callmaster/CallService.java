/*
 * Screens every call the system passes to it: normalizes the number, launches a spam lookup, and
 * answers incoming calls with an allow or reject response. A premium subscription picks
 * CommunitySpamLookupTask, otherwise CalldoradoSearchTask, and the chosen task runs on the
 * executor for every call, incoming or not. When BlockingManager decides to block, the call is
 * rejected without a notification but kept in the call log, and a BlockedCallRecorder with the
 * block reason runs one second later.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.text.TextUtils;

import app.audio2.CallDirectionHelper;

import app.calllog.BlockedCallRecorder;

import app.callblock.CalldoradoSearchTask;
import app.callblock.CommunitySpamLookupTask;

import app.audio.PreferenceStore;

import timber.log.Timber;

import app.callrecorder.AppExecutors;
import app.callrecorder.CallUtils;

@SuppressLint("NewApi")
public class CallService extends CallScreeningService
{
    @Override
    public void onScreenCall(Call.Details callDetails)
    {
        Timber.d("onScreenCall direction: %s", CallDirectionHelper.getCallDirection(callDetails));
        String number = "";
        // The handle may be null, which leaves the number empty; otherwise its scheme-specific
        // part is the number, e.g. tel:+15550100 gives +15550100.
        Uri handle = callDetails.getHandle();
        if (handle != null)
        {
            number = handle.getSchemeSpecificPart();
        }
        // The lists and spam verdicts are kept in international (E.164) form, whichever form the
        // network gives.
        if (!TextUtils.isEmpty(number))
        {
            number = CallUtils.getInternationalNumber(getApplicationContext(), CallUtils.sanitizeNumber(number));
        }

        Timber.d("onScreenCall number: %s", number);

        Context applicationContext = getApplicationContext();

        Timber.d("Calling Calldorado lookup");
        boolean isCalldoradoSubscribed = PreferenceStore.getInstanceWithContext(applicationContext).isPremiumSubscribed();
        if(isCalldoradoSubscribed)
        {
            AppExecutors.execute(new CommunitySpamLookupTask(applicationContext, number));
        }
        else
        {
           AppExecutors.execute(new CalldoradoSearchTask(applicationContext, number));
        }

        // Only incoming calls receive a response from this method.
        if (CallDirectionHelper.getCallDirection(callDetails) == Call.Details.DIRECTION_INCOMING)
        {
            Timber.d("onScreenCall DIRECTION_INCOMING");

            BlockingManager bm = BlockingManager.getInstance();
            boolean blockCall = bm.shouldBlock(number, applicationContext, BlockingManager.SpamCategory.UNKNOWN);

            respondToCall(callDetails, createCallResponse(blockCall));

            if (blockCall)
            {
                // The reason is read from the same manager right after shouldBlock, when the
                // recorder is queued.
                AppExecutors.executeDelayed(new BlockedCallRecorder(applicationContext, number, bm.getBlockReason()), 1000);
            }
        }
    }

    /**
     * true builds the blocking response, in which the call is disallowed, rejected and its
     * notification skipped while the call-log entry is kept. false allows the call unchanged.
     */
    public final CallResponse createCallResponse(boolean ring)
    {
        if (ring)
        {
            Timber.d("onScreenCall number BLOCKED");
            return new CallResponse.Builder().
                    setDisallowCall(true).
                    setRejectCall(true).
                    setSkipNotification(true).
                    setSkipCallLog(false).
                    build();
        }
        else
        {
            return new CallResponse.Builder().
                    setDisallowCall(false).
                    setRejectCall(false).
                    setSkipNotification(false).
                    setSkipCallLog(false).
                    build();
        }
    }
}
