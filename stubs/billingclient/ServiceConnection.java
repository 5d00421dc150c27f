/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package billingclient;

import android.content.ComponentName;
import android.os.IBinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;

/**
 * The connection BillingManager binds to the Play Store's billing service with.
 */
public final class ServiceConnection implements android.content.ServiceConnection {
    public final Object lock = new Object();
    public final BillingClient client;
    public BillingClientStateListener listener;
    public boolean disconnected;

    public ServiceConnection(BillingClient client, BillingClientStateListener listener) {
        this.client = client;
        this.listener = listener;
    }

    /**
     * This stand-in does not speak the billing service's protocol, so a bound service is let go
     * and setup ends as BILLING_UNAVAILABLE.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        client.appContext.unbindService(this);
        client.connectionState = 0;
        synchronized (lock) {
            if (listener != null && !disconnected) {
                listener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.service = null;
        client.connectionState = 0;
    }
}
