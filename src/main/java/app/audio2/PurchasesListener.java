/*
 * Adapts the billing library's purchases-query callback to MainActivity: each response, with its
 * BillingResult and purchase list, goes unchanged to MainActivity.triggerQueryPurchases along with
 * the activity captured at construction.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;

import java.util.List;

public final class PurchasesListener implements com.android.billingclient.api.PurchasesResponseListener {

    public final MainActivity activity;

    public PurchasesListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List list) {
        MainActivity.triggerQueryPurchases(activity, billingResult, list);
    }
}
