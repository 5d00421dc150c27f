/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package billingclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import helper.BillingHelper;
import internal.Logger;

/**
 * Receives the Play Store's purchase-update broadcasts.
 */
public final class UpdateReceiver extends BroadcastReceiver {
    public final BillingHelper owner;
    public boolean registered;

    public UpdateReceiver(BillingHelper owner) {
        this.owner = owner;
    }

    /**
     * Only a Play Store sends these, and none is reachable here, so a broadcast is never taken as
     * a purchase.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.w("BillingBroadcastManager", "Purchase update ignored: no Play Store here.");
    }
}
