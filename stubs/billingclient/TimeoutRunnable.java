/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package billingclient;

import com.android.billingclient.api.PurchasesResponseListener;

import internal.RegularImmutableList;

/**
 * Tells a request's listener that the request timed out.
 */
public final class TimeoutRunnable implements Runnable {
    public final Object listener;

    public TimeoutRunnable(Object listener, int type) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener instanceof PurchasesResponseListener) {
            ((PurchasesResponseListener) listener).onPurchasesResponse(BillingResponse.SERVICE_TIMEOUT, RegularImmutableList.EMPTY);
        } else {
            ((AcknowledgeListener) listener).onAcknowledgePurchaseResponse(BillingResponse.SERVICE_TIMEOUT);
        }
    }
}
