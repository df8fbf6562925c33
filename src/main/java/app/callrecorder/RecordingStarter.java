/*
 * Runnable that lets CallRecordService.initialize run runDelayedInit on a new thread, off the
 * calling thread.
 */
package app.callrecorder;

public final class RecordingStarter implements Runnable {
    public final CallRecordService service;

    public RecordingStarter(CallRecordService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CallRecordService.runDelayedInit(service);
    }
}
