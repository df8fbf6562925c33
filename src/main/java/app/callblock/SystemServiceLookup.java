package app.callblock;

import android.app.Activity;

/**
 * Looks up a system service by its class on the given activity.
 */
public final class SystemServiceLookup {

    public static Object getSystemService(Activity activity, Class<?> cls) {
        return activity.getSystemService(cls);
    }
}
