/*
 * Runs a FileCleaner refresh off the main thread and then reports back. The constructor builds the
 * FileCleaner from the given model and context, and doInBackground calls refreshFileList on it.
 * onPostExecute runs on the main thread, hands the task to the callback, and then drops its
 * FileCleaner reference.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.settings;

import android.content.Context;
import android.os.AsyncTask;

import app.audio.FileCleaner;

public class CleanupTask extends AsyncTask<Void, Void, Void> {
    public CleanupCallback callback;
    public FileCleaner cleanupRequest;

    public CleanupTask(Context context, String model, CleanupCallback callback) {
        this.callback = callback;
        cleanupRequest = new FileCleaner(model, context);
    }

    public Void doInBackground(Void... params) {
        cleanupRequest.refreshFileList("CleanupRequest");
        return null;
    }

    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            callback.onCleanupFinished(this);
        } catch( Exception e) {
            // Callback failures are ignored.
        }
        // Runs even when the callback throws, so the task always releases its FileCleaner once it
        // finishes.
        cleanupRequest = null;
    }

    public interface CleanupCallback {
        void onCleanupFinished(CleanupTask task);
    }
}
