package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

/**
 * Passes each result received through a() to MainActivity, together with the held activity.
 */
public final class BillingResultListener implements com.android.billingclient.api.b_2 {
    public final MainActivity activity;

    public BillingResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(com.android.billingclient.api.g_2 result) {
        MainActivity.triggerHandleBillingResult(activity, result);
    }

}
