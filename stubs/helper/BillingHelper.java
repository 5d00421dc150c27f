/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package helper;

import android.content.Context;

import billingclient.UpdateReceiver;

/**
 * Owns the purchase-update receiver; BillingManager registers it once per helper.
 */
public final class BillingHelper {
    public final Context context;
    public final UpdateReceiver receiverState;

    public BillingHelper(Context context) {
        this.context = context;
        this.receiverState = new UpdateReceiver(this);
    }

    public void release() {
        if (receiverState.registered) {
            context.unregisterReceiver(receiverState);
            receiverState.registered = false;
        }
    }
}
