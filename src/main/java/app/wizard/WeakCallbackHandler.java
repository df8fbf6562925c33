/*
 * Handler that passes each message's what, arg1 and arg2 to a SelectionListener held weakly, and
 * drops messages once the listener has been collected.
 */
package app.wizard;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import app.audio2.SelectionListener;

/**
 * Forwards messages to the listener while it is still referenced.
 */
public class WeakCallbackHandler extends Handler {
    public final WeakReference<SelectionListener> ownerRef;

    /**
     * Must run on a thread with a Looper, because the default Handler constructor binds to that
     * thread's Looper.
     */
    public WeakCallbackHandler(SelectionListener owner) {
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        final SelectionListener listener = ownerRef.get();
        if (listener != null) {
            listener.onSelected(msg.what, msg.arg1, msg.arg2);
        }
    }
}
