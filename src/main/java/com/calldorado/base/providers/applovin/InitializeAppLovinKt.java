/*
 * Starts the AppLovin SDK and reports when it is ready, and turns ad waterfall data into log
 * strings. initializeAppLovin checks whether the SDK is already initialized. If it is, the
 * callback runs at once. If not, it sets initInProgress, applies mediation, privacy and retry
 * settings, and calls initializeSdk with an SdkInitListener. When the SDK finishes, that listener
 * goes through forwardSdkInitialized to handleSdkInitialized, which clears the flag and invokes
 * the same callback. Both describe methods use one format: "###" after each header field and "..."
 * between the fields of each network response.
 */
package com.calldorado.base.providers.applovin;

import android.content.Context;

import kotlin.Unit;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.calldorado.base.logging.CLog;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class InitializeAppLovinKt {
   /**
    * Set to true just before initializeSdk and cleared in handleSdkInitialized. A call that finds
    * it set only logs a message and goes ahead, so it does not prevent a second initialization.
    */
   public static boolean initInProgress = false;

   /**
    * Entry point for SdkInitListener; it passes its arguments unchanged to handleSdkInitialized.
    */
   public static void forwardSdkInitialized(String tag, Function0 callback, AppLovinSdkConfiguration configuration) {
      handleSdkInitialized(tag, callback, configuration);
   }

   // Builds a "###" / "..." separated summary of the ad's waterfall and its network responses
   public static final String describeWaterfall(MaxAd ad) {
      // A null ad gives a fixed message instead of throwing.
      if (ad == null) {
         return "ad was null";
      } else {
         // Any exception while reading the waterfall is caught, including the one raised when
         // getWaterfall returns null, and becomes a "Could not generate string" message.
         try {
            String summary = ad.getWaterfall().getName() + "###";
            summary = summary + ad.getWaterfall().getTestName() + "###";
            summary = summary + ad.getWaterfall().getLatencyMillis() + "###";
            summary = summary + InitializeAppLovin.instance.getExtraInfo() + "###";

            // Each response is appended straight after the previous text, with no extra separator.
            // For example, a waterfall W, test T, 150 ms, extra info X and one network N gives
            // "W###T###150###X###N...state...40...no errors".
            for (MaxNetworkResponseInfo response : ad.getWaterfall().getNetworkResponses()) {
               StringBuilder builder = new StringBuilder();
               builder.append(summary);
               builder.append(response.getMediatedNetwork());
               builder.append("...");
               builder.append(response.getAdLoadState());
               builder.append("...");
               builder.append(response.getLatencyMillis());
               summary = builder.toString();
               // A response error is appended through its string form; a response without one gets
               // the literal "...no errors".
               MaxError error = response.getError();
               if (error == null) {
                  summary = summary + "...no errors";
               } else {
                  builder = new StringBuilder();
                  builder.append(summary);
                  builder.append("...");
                  builder.append(error);
                  summary = builder.toString();
               }
            }

            return summary;
         } catch (Exception e) {
            e.printStackTrace();
            StringBuilder builder = new StringBuilder();
            builder.append("Could not generate string, error: ");
            builder.append(e.getMessage());
            return builder.toString();
         }
      }
   }

   // Same summary as describeWaterfall, built from a load error's waterfall
   public static final String describeWaterfallError(MaxError error) {
      // A null error returns the same "ad was null" text as describeWaterfall.
      if (error == null) {
         return "ad was null";
      } else {
         try {
            StringBuilder builder = new StringBuilder();
            // Unlike describeWaterfall, a missing waterfall is handled field by field instead of
            // through the exception path. The name and test name fall back to "no waterfall".
            MaxAdWaterfallInfo waterfall = error.getWaterfall();
            // The same fallback string is reused for the test name further down.
            String fallback = "no waterfall";
            String value;
            if (waterfall == null) {
               value = null;
            } else {
               value = waterfall.getName();
            }

            if (value == null) {
               value = "no waterfall";
            }

            builder.append(value);
            builder.append("###");
            String summary = builder.toString();
            builder = new StringBuilder();
            builder.append(summary);
            waterfall = error.getWaterfall();
            if (waterfall == null) {
               value = null;
            } else {
               value = waterfall.getTestName();
            }

            if (value != null) {
               fallback = value;
            }

            builder.append(fallback);
            builder.append("###");
            summary = builder.toString();
            builder = new StringBuilder();
            builder.append(summary);
            waterfall = error.getWaterfall();
            Long latency;
            if (waterfall == null) {
               latency = null;
            } else {
               latency = waterfall.getLatencyMillis();
            }

            // A null latency is appended as the text "null".
            builder.append(latency);
            builder.append("###");
            summary = builder.toString();
            waterfall = error.getWaterfall();
            List<MaxNetworkResponseInfo> responses;
            if (waterfall == null) {
               responses = null;
            } else {
               responses = waterfall.getNetworkResponses();
            }

            // Without a response list, the header alone is returned, and this method never adds
            // extraInfo. A null waterfall therefore yields "no waterfall###no
            // waterfall###null###".
            if (responses == null) {
               return summary;
            }

            Intrinsics.checkNotNull(responses);

            // Each response gets the same per-network format as in describeWaterfall.
            for (MaxNetworkResponseInfo response : responses) {
               StringBuilder responseBuilder = new StringBuilder();
               responseBuilder.append(summary);
               responseBuilder.append(response.getMediatedNetwork());
               responseBuilder.append("...");
               responseBuilder.append(response.getAdLoadState());
               responseBuilder.append("...");
               responseBuilder.append(response.getLatencyMillis());
               summary = responseBuilder.toString();
               MaxError responseError = response.getError();
               if (responseError == null) {
                  summary = summary + "...no errors";
               } else {
                  responseBuilder = new StringBuilder();
                  responseBuilder.append(summary);
                  responseBuilder.append("...");
                  responseBuilder.append(responseError);
                  summary = responseBuilder.toString();
               }
            }

            return summary;
         } catch (Exception e) {
            e.printStackTrace();
            StringBuilder errorBuilder = new StringBuilder();
            errorBuilder.append("Could not generate string, error: ");
            errorBuilder.append(e.getMessage());
            return errorBuilder.toString();
         }
      }
   }

   /**
    * callback may be null. It runs either at once, when the SDK is already initialized, or later
    * from SdkInitListener once initializeSdk completes.
    */
   public static final void initializeAppLovin(Context context, boolean autoRetryEnabled, Function0<Unit> callback) {
      Intrinsics.checkNotNullParameter(context, "context");
      // The flag only adds a log line here; initialization is not skipped because of it.
      if (initInProgress) {
         CLog.log("7.0_initializeAppLovin", "Applovin Initialize Was Already In Progress. Restarting");
      }

      if (!AppLovinSdk.getInstance(context).isInitialized()) {
         initInProgress = true;
         CLog.log("7.0_initializeAppLovin", "Applovin NOT Initialized");
         // The mediation provider and the privacy flags below are set before initializeSdk is
         // called, so they are in place when the SDK starts.
         AppLovinSdk.getInstance(context).setMediationProvider("max");
         // These privacy values are fixed here and do not depend on any argument.
         AppLovinPrivacySettings.setDoNotSell(true, context);
         AppLovinPrivacySettings.setHasUserConsent(true, context);
         AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
         AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
         // When auto retry is off, the extra parameter key is set first to the MREC label alone
         // and then to the MREC and native labels joined by a comma.
         if (!autoRetryEnabled) {
            settings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.MREC.getLabel());
            settings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.MREC.getLabel() + "," + MaxAdFormat.NATIVE.getLabel());
         }

         // The callback is not invoked here; it is handed to the listener and runs when the SDK
         // reports back.
         AppLovinSdk.initializeSdk(context, new SdkInitListener("7.0_initializeAppLovin", callback));
      } else {
         CLog.log("7.0_initializeAppLovin", "Applovin ALREADY Initialized");
         // On this path initInProgress is left untouched and the callback runs on the calling
         // thread.
         if (callback != null) {
            callback.invoke();
         }

      }
   }

   public static final void handleSdkInitialized(final String tag, final Function0 callback, AppLovinSdkConfiguration configuration) {
      Intrinsics.checkNotNullParameter(tag, "$TAG");
      Intrinsics.checkNotNullParameter(configuration, "configuration");
      // Clearing the flag before invoking the callback means the callback already sees
      // initialization as finished.
      initInProgress = false;
      CLog.log(tag, "Applovin initializeSdk returned");
      CLog.log(tag, configuration.toString());
      if (callback != null) {
         callback.invoke();
      }

   }

   /**
    * Any exception from getInstance or isInitialized is treated as not initialized, so this method
    * never throws for SDK errors.
    */
   public static final boolean isSdkInitialized(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");

      boolean initialized;
      try {
         initialized = AppLovinSdk.getInstance(context).isInitialized();
      } catch (Exception e) {
         initialized = false;
      }

      return initialized;
   }


}
