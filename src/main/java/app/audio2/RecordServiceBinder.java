/*
 * Binder that gives bound clients the RecordService through a weak reference; getService returns
 * null before setService or after the service is collected.
 */
package app.audio2;

import android.os.Binder;

import com.zenrelix.call.blocker.caller.id.callmaster.RecordService;

import java.lang.ref.WeakReference;

public class RecordServiceBinder extends Binder {
    public WeakReference<RecordService> service;

    public RecordService getService() {
        return service == null ? null : service.get();
    }

    public void setService(RecordService service) {
        this.service = new WeakReference<>(service);
    }
}
