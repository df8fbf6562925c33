/*
 * Measures, empties and trims the app's cache directory, and copies files. clearCacheIfLarge ties
 * the first two together by clearing the cache only when getCacheSize exceeds a limit.
 */
package app.callrecorder;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheUtils {
    /**
     * Adds the lengths of regular files directly in the cache directory. Files inside
     * subdirectories are not counted, and a missing or empty directory gives 0.
     */
    public static long getCacheSize(Context context) {
        long size = 0;
        File[] files = context.getApplicationContext().getCacheDir().listFiles();
        if ((files == null) || (files.length == 0)) {
            return 0;
        }
        int count = files.length;
        int i = 0;
        while (i < count) {
            File file = files[i];
            if (file.isFile()) {
                size += file.length();
            }
            i += 1;
        }
        return size;
    }

    /**
     * Deletes each top-level entry. File.delete removes only empty directories, so non-empty
     * subdirectories stay.
     */
    public static void clearCache(Context context) {
        File[] files = context.getApplicationContext().getCacheDir().listFiles();
        if ((files == null) || (files.length == 0)) {
            return;
        }
        int count = files.length;
        int i = 0;
        while (i < count) {
            files[i].delete();
            i += 1;
        }
    }

    public static void clearCacheIfLarge(Context context) {
        // 5242880 bytes is 5 × 1024 × 1024, so the cache is cleared once its top-level files pass
        // 5 MiB.
        if (getCacheSize(context) > 5242880L) {
            clearCache(context);
        }
    }

    /**
     * Copies in 1024-byte chunks and replaces any existing target. The nested finally blocks close
     * the output, then the input, even when a read or write throws.
     */
    public static void copyFile(File source, File target) throws IOException {
        InputStream input = new FileInputStream(source);
        try {
            OutputStream output = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[1024];
                for (; ; ) {
                    int read = input.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }
}
