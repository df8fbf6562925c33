package app.callblock;

import android.content.Context;

/**
 * Looks up a system service by its class on the given context.
 */
public final class SystemServiceLookup {

    public static Object getSystemService(Context context, Class<?> cls) {
        return context.getSystemService(cls);
    }
}
