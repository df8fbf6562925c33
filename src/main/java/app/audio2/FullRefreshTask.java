/*
 * Runnable that calls MainActivity.triggerFullRefresh with the activity captured at construction
 * each time it runs.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

public final class FullRefreshTask implements Runnable {
    public final MainActivity activity;

    public FullRefreshTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity.triggerFullRefresh(activity);
    }
}
