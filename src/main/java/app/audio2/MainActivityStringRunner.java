/*
 * Runnable that, when run, calls MainActivity.triggerShowLoadingDialog with the activity and
 * message string captured at construction, both held in final fields.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

public final class MainActivityStringRunner implements Runnable {

    public final MainActivity activity;

    public final String message;

    public MainActivityStringRunner(MainActivity mainActivity, String message) {
        this.activity = mainActivity;
        this.message = message;
    }

    @Override
    public final void run() {
        MainActivity.triggerShowLoadingDialog(activity, message);
    }
}
