/*
 * Callback that receives a single int progress value.
 */
package app.audio2;

public interface ProgressListener {
    void onProgress(int progress);
}
