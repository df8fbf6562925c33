package app.main.core.shared.base.common.support.telecom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telecom.TelecomManager;

import timber.log.Timber;

/**
 * Ends the current call through TelecomManager (API 28+, needs ANSWER_PHONE_CALLS).
 */
public final class TelecomCallEnder {

    /** Returns whether a call was ended; a missing permission is logged and gives false. */
    @SuppressLint({"NewApi", "MissingPermission"})
    public static boolean endCall(Context context) {
        try {
            TelecomManager telecomManager = context.getSystemService(TelecomManager.class);
            return telecomManager != null && telecomManager.endCall();
        } catch (SecurityException e) {
            Timber.e(e);
            return false;
        }
    }
}
