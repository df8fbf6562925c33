/*
 * Runnable whose run calls MainActivity.triggerLoadAds with the held activity, so posting it
 * defers that call.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

public final class MainActivityStartTask implements Runnable {
    public final MainActivity activity;

    public MainActivityStartTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity.triggerLoadAds(activity);
    }

}
