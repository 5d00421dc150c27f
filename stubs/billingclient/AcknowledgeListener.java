/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package billingclient;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * Receives the answer to an acknowledge request. The answer is not used: a purchase left
 * unacknowledged is sent again on the next purchases query.
 */
public final class AcknowledgeListener {
    public final PurchasesUpdatedListener owner;

    public AcknowledgeListener(PurchasesUpdatedListener owner) {
        this.owner = owner;
    }

    public void onAcknowledgePurchaseResponse(BillingResult result) {
    }
}
