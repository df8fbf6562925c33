/*
 * File helpers for the recordings location. They empty the configured storage directory, test
 * whether a path names a non-empty file, and delete a single file, each logging rather than
 * throwing on errors.
 */
package app.callrecorder;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import app.audio.PreferenceStore;
import app.logging.Logger;

public class StorageCleaner {
    /**
     * Deletes each top-level entry of the default location from PreferenceStore. A missing path, a
     * plain file or a null listing leaves everything as it is. Non-empty subdirectories remain
     * because File.delete only removes empty ones.
     */
    public static void clearStorageDir(Context context) {
        try {
            String path = PreferenceStore.getInstanceWithContext(context).getDefaultLocation();
            File directory = new File(path);
            if (directory.exists()) {
                if ((directory.isDirectory())) {
                    File[] files = directory.listFiles();
                    if (files == null) {
                        return;
                    }
                    if (files.length > 0) {
                        int count = files.length;
                        int i = 0;
                        while (i < count) {
                            files[i].delete();
                            i += 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * True only for an existing regular file longer than 0 bytes. A null or empty path gives
     * false.
     */
    public static boolean isNonEmptyFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            if ((file.exists()) && (file.isFile()) && (file.length() > 0L)) {
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Deletes only regular files, and logs only when the deletion succeeded. Directories and
     * missing paths are left alone.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path);
            if ((file.exists()) && (file.isFile()) && (file.delete())) {
                Logger.d("File: %s deleted!", path);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
