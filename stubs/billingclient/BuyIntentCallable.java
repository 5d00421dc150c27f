/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package billingclient;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import java.util.concurrent.Callable;

/**
 * A buy-intent request with extra parameters. It is answered like a plain one (ServiceCallable
 * type 0): BILLING_UNAVAILABLE, no BUY_INTENT.
 */
public final class BuyIntentCallable implements Callable<Bundle> {
    public final ServiceCallable request;

    public BuyIntentCallable(BillingClient client, int apiVersion, String productId, String productType,
                             BillingFlowParams params, Bundle extraParams) {
        this.request = new ServiceCallable(client, productId, productType, 0);
    }

    @Override
    public Bundle call() {
        return request.call();
    }
}
