/*
 * Returns the default locale's language code, read again on each call.
 */
package app.callrecorder;

public class LocaleUtils {
    public static String getLanguage2() {
        return java.util.Locale.getDefault().getLanguage();
    }
}
