package app.audio2;

/**
 * Receives resume and pause notifications, through onResume2 and onPause.
 */
public interface LifecycleListener {
    void onResume2();
    void onPause();
}
