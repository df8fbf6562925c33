/*
 * Keeps process-wide executors in static fields so any caller can hand off work. There is a
 * four-thread pool for general background tasks, a one-thread scheduler for delayed tasks, and a
 * one-thread executor that runs block checks one after another.
 */
package app.callrecorder;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.callblock.BlockCheckTask;

public class AppExecutors {
    public static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    public static Executor workers = Executors.newFixedThreadPool(4);
    public static Executor serialWorker = Executors.newFixedThreadPool(1);

    public static void execute(Runnable runnable) {
        workers.execute(runnable);
    }

    public static void executeDelayed(Runnable runnable, int delayMillis) {
        scheduler.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Each call queues a new BlockCheckTask for the number. Because serialWorker has a single
     * thread, checks run in the order they were queued and never overlap.
     */
    public static void runSerial(Context context, String number) {
        serialWorker.execute(new BlockCheckTask(context, number));
    }
}
