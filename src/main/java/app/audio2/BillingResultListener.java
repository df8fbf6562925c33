package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

/**
 * Passes each result received through onAcknowledgePurchaseResponse() to MainActivity, together with the held activity.
 */
public final class BillingResultListener implements com.android.billingclient.api.AcknowledgePurchaseResponseListener {
    public final MainActivity activity;

    public BillingResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult result) {
        MainActivity.triggerHandleBillingResult(activity, result);
    }

}
