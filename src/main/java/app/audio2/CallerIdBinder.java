/*
 * Binder that gives bound clients the CallerIdService through a weak reference; getService returns
 * null before setService or after the service is collected.
 */
package app.audio2;

import android.os.Binder;

import com.zenrelix.call.blocker.caller.id.callmaster.CallerIdService;

import java.lang.ref.WeakReference;

public class CallerIdBinder extends Binder {
    public WeakReference<CallerIdService> service;

    public CallerIdService getService() {
        return service == null ? null : service.get();
    }

    public void setService(CallerIdService service) {
        this.service = new WeakReference<>(service);
    }
}
