/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package billingclient;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import internal.RegularImmutableList;

import java.util.concurrent.Callable;

/**
 * A request to the billing service: type 0 a buy intent (request is the product id), 1 a purchases
 * query (extra is the PurchasesResponseListener), 3 an acknowledgement (extra is the
 * AcknowledgeListener).
 */
public final class ServiceCallable implements Callable<Bundle> {
    public final BillingClient client;
    public final Object request;
    public final Object extra;
    public final int type;

    public ServiceCallable(BillingClient client, Object request, Object extra, int type) {
        this.client = client;
        this.request = request;
        this.extra = extra;
        this.type = type;
    }

    /**
     * No billing service answers here, so every request gets BILLING_UNAVAILABLE: listeners on the
     * client's handler, a buy intent as a bundle without BUY_INTENT.
     */
    @Override
    public Bundle call() {
        final BillingResult result = BillingResponse.BILLING_UNAVAILABLE;
        if (type == 1) {
            client.handler.post(() -> ((PurchasesResponseListener) extra).onPurchasesResponse(result, RegularImmutableList.EMPTY));
        } else if (type == 3) {
            client.handler.post(() -> ((AcknowledgeListener) extra).onAcknowledgePurchaseResponse(result));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", result.responseCode);
        bundle.putString("DEBUG_MESSAGE", result.debugMessage);
        return bundle;
    }
}
