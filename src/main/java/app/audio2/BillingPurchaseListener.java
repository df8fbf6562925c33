/*
 * Forwards Play Billing SKU-details responses, with the MainActivity captured at construction, to
 * the static MainActivity.triggerSkuResponse method.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

import java.util.List;

public final class BillingPurchaseListener implements com.android.billingclient.api.SkuDetailsResponseListener {
    public final MainActivity activity;

    public BillingPurchaseListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onSkuDetailsResponse(com.android.billingclient.api.BillingResult result, List list) {
        MainActivity.triggerSkuResponse(activity, result, list);
    }
}
