/*
 * Returns the call direction the platform reports in a telecom call's details.
 */
package app.audio2;

import android.telecom.Call;

public final class CallDirectionHelper {
    public static int getCallDirection(Call.Details details) {
        int callDirection = details.getCallDirection();
        return callDirection;
    }
}
