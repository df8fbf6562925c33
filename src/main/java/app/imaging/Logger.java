/*
 * Sends messages to Android's log under the image loader's tag. A global switch turns all logging
 * on or off, and a separate switch gates debug output. Each level method delegates to println.
 */
package app.imaging;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class Logger {

    /**
     * volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    public static volatile boolean debugEnabled = false;

    @SuppressWarnings("CanBeFinal")
    public static volatile boolean loggingEnabled = true;

    public static void debug(String message, Object... args) {
        if (debugEnabled) println(Log.DEBUG, null, message, args);
    }

    public static void error(String message, Object... args) {
        println(Log.ERROR, null, message, args);
    }

    public static void logException(Throwable t) {
        println(Log.ERROR, t, null);
    }

    public static void info(String message, Object... args) {
        println(Log.INFO, null, message, args);
    }

    /**
     * Formats with String.format only when args are given, so a message with a stray percent sign
     * and no args is logged as written. When a throwable is passed, a null message takes its
     * getMessage, and the stack trace is appended on a new line.
     */
    public static void println(int priority, Throwable t, String message, Object... args) {
        if (!loggingEnabled) return;

        if (args.length > 0) {
            message = String.format(message, args);
        }
        if (t != null) {
            if (message == null) {
                message = t.getMessage();
            }
            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(t));
        }
        Log.println(priority, ImageLoader.TAG, message);
    }

    public static void warn(String message, Object... args) {
        println(Log.WARN, null, message, args);
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

}
