/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package com.android.billingclient.api;

import internal.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * What a purchase flow buys.
 */
public final class BillingFlowParams {
    /** Purchases by SkuDetails; the Builder never fills it. */
    public Collection<SkuDetails> skuDetailsList = new ArrayList<>();
    public ImmutableList<ProductDetailsParams> productDetailsParamsList;
    public String obfuscatedAccountId;
    public String obfuscatedProfileId;
    public SubscriptionUpdateParams subscriptionUpdateParams = new SubscriptionUpdateParams();
    public boolean extraFlag;
    public boolean offerPersonalized;

    public static final class Builder {
        public ArrayList<ProductDetailsParams> productDetailsParamsList;
        public SubscriptionUpdateParams.Builder subscriptionUpdateParams;

        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.productDetailsParamsList = new ImmutableList<>(productDetailsParamsList);
            if (subscriptionUpdateParams != null) {
                params.subscriptionUpdateParams.oldToken = subscriptionUpdateParams.oldPurchaseToken;
                params.subscriptionUpdateParams.replacementMode = subscriptionUpdateParams.replaceProrationMode;
            }
            return params;
        }
    }

    public static final class ProductDetailsParams {
        public final ProductDetails productDetails;
        public final String offerToken;

        public ProductDetailsParams(Builder builder) {
            this.productDetails = builder.productDetails;
            this.offerToken = builder.offerToken;
        }

        public static final class Builder {
            public ProductDetails productDetails;
            public String offerToken;
        }
    }

    /**
     * The subscription a purchase replaces; replacementMode 0 means none.
     */
    public static final class SubscriptionUpdateParams {
        public String oldToken;
        public int replacementMode;

        public static final class Builder {
            public String oldPurchaseToken;
            public int replaceProrationMode;
        }
    }
}
