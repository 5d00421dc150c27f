/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package billingclient;

import com.android.billingclient.api.BillingResult;

/**
 * The results the client reports, with the library's response codes.
 */
public final class BillingResponse {
    public static final BillingResult OK = result(0, "");
    public static final BillingResult NOT_READY = result(-1, "Billing service is not connected.");
    public static final BillingResult SUBSCRIPTIONS_UNSUPPORTED = result(-2, "Subscriptions are not supported.");
    public static final BillingResult EXTRA_PARAMS_UNSUPPORTED = result(-2, "Extra purchase parameters are not supported.");
    public static final BillingResult MULTI_ITEM_UNSUPPORTED = result(-2, "Multi-item purchases are not supported.");
    public static final BillingResult PRODUCT_DETAILS_UNSUPPORTED = result(-2, "Purchases with ProductDetails are not supported.");
    public static final BillingResult OFFER_TOKEN_UNSUPPORTED = result(-2, "Offer tokens are not supported.");
    public static final BillingResult PENDING_UNSUPPORTED = result(-2, "Pending purchases are not enabled.");
    public static final BillingResult SERVICE_TIMEOUT = result(-3, "The billing service timed out.");
    public static final BillingResult BILLING_UNAVAILABLE = result(3, "Billing service unavailable on device.");
    public static final BillingResult DEVELOPER_ERROR = result(5, "Invalid arguments.");
    public static final BillingResult INVALID_PRODUCT_TYPE = result(5, "Invalid product type.");
    public static final BillingResult CONNECTING = result(5, "Client is already connecting.");
    public static final BillingResult ERROR = result(6, "The request could not be sent.");

    private static BillingResult result(int code, String message) {
        BillingResult result = new BillingResult();
        result.responseCode = code;
        result.debugMessage = message;
        return result;
    }
}
