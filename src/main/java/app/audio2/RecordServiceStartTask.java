package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.RecordService;

/**
 * Runnable that calls RecordService.refreshCallTimestamp on the held service, for posting to an
 * executor or handler.
 */
public final class RecordServiceStartTask implements Runnable {
    public final RecordService service;

    public RecordServiceStartTask(RecordService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        RecordService.refreshCallTimestamp(service);
    }
}
