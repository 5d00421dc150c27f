/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * Would start the Play Store's purchase screen (BUY_INTENT). Only a Play Store gives one, and none
 * is reachable here, so it closes at once and nothing is bought.
 */
public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
