/*
 * Copies a call recording into the app cache under a share-friendly name and builds a
 * SEND_MULTIPLE audio intent that points at the copy through a FileProvider content URI.
 * doInBackground stores the intent in the shareIntent field, and onPostExecute then hands that
 * field to the listener on the main thread. When the path is empty, no context is available, the
 * file is missing or the copy fails, the listener receives null. The caller's context is held
 * weakly, and the application instance is used if it has been collected.
 */
package app.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.logging.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class ShareRecordingTask extends AsyncTask<Void, Void, Void> {

    public WeakReference<Context> contextRef;
    public String filePath;
    public String phoneNumber;
    public long timestamp;
    public OnShareIntentListener listener;
    /**
     * Written on the background thread and read in onPostExecute. Null means no intent could be
     * built.
     */
    public Intent shareIntent;

    public interface OnShareIntentListener {
        void onShareIntentCreated(Intent shareIntent);
    }

    public ShareRecordingTask(Context context, OnShareIntentListener listener, String filePath, String phoneNumber, long timestamp) {
        contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.filePath = filePath;
        this.phoneNumber = phoneNumber;
        this.timestamp = timestamp;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Reset first, so every early return reports null.
        shareIntent = null;

        if (TextUtils.isEmpty(filePath))
            return null;

        Context context = contextRef.get();
        if (context == null) {
            context = CallMasterApp.getInstance();
        }
        if (context == null)
            return null;

        File file = new File(filePath);
        if (!file.exists())
            return null;

        // build edited file name
        String cacheFileName = null;
        // The dated name is used only when a number is present and the timestamp is positive.
        // Otherwise the original file name is used behind the prefix.
        if (!TextUtils.isEmpty(phoneNumber) && timestamp > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);

            String sPhoneNumber = CallUtils.sanitizeNumber(phoneNumber);
            // On the sanitized number, '*' and '#' are dropped and '+' becomes 'p', so "+12#3"
            // becomes "p123".
            sPhoneNumber = sPhoneNumber.replace("*", "");
            sPhoneNumber = sPhoneNumber.replace("#", "");
            sPhoneNumber = sPhoneNumber.replace("+", "p");

            // Any source not ending in ".wav" is given ".mp3".
            String ext = ".mp3";
            if (filePath.endsWith(".wav"))
                ext = ".wav";

            // Calendar months are zero-based, hence the +1. Fields are not zero-padded, so day 5,
            // month index 2, hour 9, minute 7 and second 3 give "5-3-<year>_9-7-3".
            cacheFileName = "CALLMASTER_" + cal.get(Calendar.DAY_OF_MONTH)
                    + "-"
                    + (cal.get(Calendar.MONTH) + 1)
                    + "-"
                    + cal.get(Calendar.YEAR)
                    + "_"
                    + cal.get(Calendar.HOUR_OF_DAY)
                    + "-"
                    + cal.get(Calendar.MINUTE)
                    + "-"
                    + cal.get(Calendar.SECOND)
                    + "_"
                    + sPhoneNumber
                    + ext;
            Logger.debug("New Record File: %s", cacheFileName);
        } else {
            // fallback to default name
            String fileName = file.getName();
            // A leading dot is stripped, so ".rec1.mp3" becomes "rec1.mp3" after the prefix.
            if (fileName.startsWith(".")) {
                fileName = fileName.substring(1);
            }
            cacheFileName = "CALLMASTER_" + fileName;
        }

        File cacheDir = context.getApplicationContext().getCacheDir();

        File cachePath = new File(cacheDir.getAbsolutePath(), cacheFileName);
        // Called before the copy, so whatever it clears cannot include the copy made here.
        CacheUtils.clearCacheIfLarge(context);
        // Any exception from copying or from building the URI discards the intent and is logged.
        try {
            CacheUtils.copyFile(file, cachePath);
            shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.in_app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_signature));
            ArrayList<Uri> listUri = new ArrayList<>();
            // The URI refers to the cached copy, not to the original recording path.
            Uri uri = FileProvider.getUriForFile(context, "com.zenrelix.call.blocker.caller.id.callmaster.attach.fileprovider", cachePath);
            listUri.add(uri);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listUri);
        } catch (Exception ex) {
            shareIntent = null;
            Logger.error(ex);
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            listener.onShareIntentCreated(shareIntent);
        }
    }
}
