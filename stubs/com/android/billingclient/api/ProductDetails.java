/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as the store describes it. Only a store fills one; none answers here.
 */
public final class ProductDetails {
    public String productId;
    /** "subs" or "inapp". */
    public String productType;
    public String title;
    public String description;
    public String packageName;
    public String skuDetailsToken = "";
    public final List<SubscriptionOfferDetails> offers = new ArrayList<>();

    /**
     * The first offer, or null when there is none.
     */
    public SubscriptionOfferDetails subscriptionOffer() {
        return offers.isEmpty() ? null : offers.get(0);
    }

    public String getPackageName() {
        return packageName;
    }

    public static final class SubscriptionOfferDetails {
        public String token;
        public final PricingPhases pricing = new PricingPhases();
    }

    public static final class PricingPhases {
        public final List<PricingPhase> phases = new ArrayList<>();
    }

    public static final class PricingPhase {
        public String formattedPrice;
    }
}
