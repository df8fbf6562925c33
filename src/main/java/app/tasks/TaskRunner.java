package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import app.callrecorder.AppExecutors;
import app.logging.Logger;

/**
 * Runs a Callable on the app's worker threads and hands its result to a callback on the main
 * thread. A Callable that throws is logged and its callback is not called.
 */
public class TaskRunner {

    public interface TaskCallback<R> {
        void onResult(R result);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <R> void execute(Callable<R> callable, TaskCallback<R> callback) {
        AppExecutors.execute(() -> {
            final R result;
            try {
                result = callable.call();
            } catch (Exception e) {
                Logger.logException(e);
                return;
            }
            mainHandler.post(() -> callback.onResult(result));
        });
    }
}
