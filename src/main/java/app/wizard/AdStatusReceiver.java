/*
 * Turns broadcast intents into Handler messages. An ad_status_change of 1, 2 or 3 becomes one of
 * three fixed message codes, and any other value forwards sync_status together with position and
 * index. The handler is held weakly, so the receiver never keeps it alive.
 */
package app.wizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AdStatusReceiver extends BroadcastReceiver {
    public static int MSG_AD_STATUS_1 = 8;
    public static int MSG_AD_STATUS_2 = 9;
    public static int MSG_AD_STATUS_3 = 10;

    /**
     * Once the handler has been collected, incoming broadcasts are dropped.
     */
    public final WeakReference<Handler> handlerRef;

    public AdStatusReceiver(Handler handler) {
        this.handlerRef = new WeakReference<>(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Handler handler = handlerRef.get();
        if (handler != null) {
            // A missing extra reads as 0, which falls through to the sync branch.
            int ad_status = intent.getIntExtra("ad_status_change", 0);
            if (ad_status == 1) {
                Message newmsg = new Message();
                newmsg.what = MSG_AD_STATUS_1;
                handler.sendMessage(newmsg);
            } else if (ad_status == 2) {
                Message newmsg = new Message();
                newmsg.what = MSG_AD_STATUS_2;
                handler.sendMessage(newmsg);
            } else if (ad_status == 3) {
                Message newmsg = new Message();
                newmsg.what = MSG_AD_STATUS_3;
                handler.sendMessage(newmsg);
            } else {
                int sync_status = intent.getIntExtra("sync_status", 0);
                // A missing position or index arrives as -1 in arg1 or arg2.
                int position = intent.getIntExtra("position", -1);
                int index = intent.getIntExtra("index", -1);
                if (sync_status > 0) {
                    Message newmsg = new Message();
                    newmsg.what = sync_status;
                    newmsg.arg1 = position;
                    newmsg.arg2 = index;
                    handler.sendMessage(newmsg);

                } else {
                    // A sync_status of zero or less, or a missing one, is sent as what 0 with no
                    // args.
                    Message newmsg = new Message();
                    newmsg.what = 0;
                    handler.sendMessage(newmsg);
                }
            }
        }
    }
}
