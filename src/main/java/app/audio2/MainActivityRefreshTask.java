/*
 * Runnable whose run calls MainActivity.triggerConsentDialog with the held activity, so posting it
 * defers that call.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

public final class MainActivityRefreshTask implements Runnable {
    public final MainActivity activity;

    public MainActivityRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity.triggerConsentDialog(activity);
    }

}
