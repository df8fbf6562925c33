/*
 * Returns the numeric operator code for the device's network type. GSM phones read it from the SIM
 * through TelephonyManager, and CDMA phones read it from a system property through reflection. Any
 * other phone type, or a missing telephony service, yields null.
 */
package app.callrecorder;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.logging.Logger;

import java.lang.reflect.Method;

public class TelephonyUtils {

    public static String getSimOperator(Context context) {
        String rv = null;
        TelephonyManager manager
                = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            rv = manager.getSimOperator();
        }
        return rv;
    }

    /**
     * A missing telephony service or any reflection failure is caught and logged as a warning.
     * Non-CDMA phones also get null.
     */
    public static String getCdmaHomeOperator(Context context) {
        // read via the hidden SystemProperties class
        String rv = null;
        try {
            TelephonyManager manager
                    = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int type = manager.getPhoneType();
            if (type == TelephonyManager.PHONE_TYPE_CDMA) {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method method = systemPropertiesClass.getMethod("get", String.class);
                // get is static, so the class object passed as the receiver is ignored by invoke.
                rv = (String)method.invoke(systemPropertiesClass,
                        "ro.cdma.home.operator.numeric");
            }

        } catch (Exception ex) {
            Logger.warning(ex);
        }

        return rv;
    }

    /**
     * The phone type is read once for each branch. The GSM path delegates to getSimOperator and
     * the CDMA path to getCdmaHomeOperator.
     */
    public static String getOperatorNumeric(Context context) {
        String rv = null;
        TelephonyManager manager
                = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                rv = getSimOperator(context);
            } else if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                rv = getCdmaHomeOperator(context);
            }
        }
        return rv;
    }
}
