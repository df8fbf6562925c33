/*
 * Runnable that, when run, passes the MainActivity captured at construction to the static
 * MainActivity.triggerDialpadReset.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

public final class MainActivityRunner implements Runnable {

    public final MainActivity activity;

    public MainActivityRunner(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity.triggerDialpadReset(activity);
    }
}
