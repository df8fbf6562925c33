/*
 * Reads a media file's duration on whichever thread runs call. It opens path in a
 * MediaMetadataRetriever and returns the duration metadata string, which is in milliseconds or
 * null when absent. The finally block releases the retriever even when setDataSource throws.
 */
package app.dialpad;

import android.media.MediaMetadataRetriever;

import java.util.concurrent.Callable;

public class MediaMetadataCallable implements Callable<String> {
    public final String path;

    public MediaMetadataCallable(String path) {
        this.path = path;
    }

    @Override
    public String call() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing more can be done if releasing fails.
            }
        }
    }

}
