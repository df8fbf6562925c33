/*
 * Saves SharedPreferences edits with apply when the Editor class has that method, and falls back
 * to commit otherwise. The lookup happens once, by reflection, in the static initializer.
 */
package app.audio2;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsApplier {

    public static Method applyMethod;

    static {
        try {
            applyMethod = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            applyMethod = null;
        }
    }


    public static void applyOrCommit(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
            } catch (IllegalAccessException unused) {
            }
        }
        // Also reached when invoking apply throws, so the edit is still written synchronously.
        try {
            editor.commit();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

}
