/*
 * Stream helpers for closing without errors, copying with an optional abort check, and reading a
 * stream to its end.
 */
package app.imaging;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
                // Nothing to do
            }
        }
    }

    /**
     * Returns true after copying to the end of input and flushing, and false if the listener
     * stopped it; neither stream is closed here. available() is only an estimate of the total,
     * with 500 KiB used when it reports nothing.
     */
    public static boolean copyStream(InputStream is, OutputStream os, StreamProgressListener listener, int bufferSize) throws IOException {
        int total = 0;
        int current;
        byte[] buf;
        int available = is.available();
        if (available <= 0) {
            available = 500 * 1024;
        }
        buf = new byte[bufferSize];
        // Checked before the first read, so a listener can refuse the body with zero bytes copied.
        if (shouldAbort(listener, total, available)) {
            //stopped, don't download the body
            return false;
        }
        while ((current = is.read(buf, 0, bufferSize)) != -1) {
            os.write(buf, 0, current);
            total += current;
            if (shouldAbort(listener, total, available)) {
                //stopped, don't download the body
                return false;
            }
        }
        os.flush();
        return true;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static void drainStream(InputStream in) {
        final int bufferSize = 32768;
        byte[] buf = new byte[bufferSize];
        // An IOException ends the read early; the stream is closed either way.
        try {
            for (; ; ) {
                int rd;
                rd = in.read(buf, 0, bufferSize);
                if (rd == -1) {
                    break;
                }
            }
        } catch (IOException e) {
            // Nothing to do
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Aborting needs both a listener refusal and less than 75% read. With total 1000, reading 800
     * bytes gives 80, so the copy goes on regardless. total must be non-zero.
     */
    public static boolean shouldAbort(StreamProgressListener listener,
                                      int bytesRead, int total) {
        // At least 75% of the length needs to be downloaded
        return listener != null &&
                !listener.shouldContinue(bytesRead, total) &&
                bytesRead * 100 / total < 75;
    }

    public interface StreamProgressListener {
        boolean shouldContinue(int progress, int total);
    }

}
