package app.main.core.shared.base.common.support.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;

import java.lang.reflect.Method;

import app.callrecorder.AppExecutors;
import app.calllog.BlockedCallRecorder;
import app.main.core.shared.base.common.support.telecom.TelecomCallEnder;
import timber.log.Timber;

/**
 * Blocks the ringing call: ends it, then BlockedCallRecorder tags its call-log row with the
 * reason one second later and posts the blocked-call notification when that is enabled.
 */
public final class CallBlocker {

    public static void blockCall(Context context, String number, CallHistory.BlockReason reason) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomCallEnder.endCall(context);
        } else {
            endCallLegacy(context);
        }
        AppExecutors.executeDelayed(new BlockedCallRecorder(context, number, reason), 1000);
    }

    /** Before API 28 the only way is the hidden ITelephony.endCall of TelephonyManager. */
    public static void endCallLegacy(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(telephonyManager);
            telephony.getClass().getMethod("endCall").invoke(telephony);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
