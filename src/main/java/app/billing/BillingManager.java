/*
 * Connects to the Play Store billing service, launches purchase flows, and turns the reported
 * purchases into the app's paid state. The constructor builds a BillingClient with this object as
 * its purchase listener and calls startConnection; once setup reports code 0, the shop dialog is
 * refreshed and queryPurchases runs. Requests go through executeServiceRequest, which runs the
 * work at once when connected and otherwise starts a connection first. Purchase results from
 * queryPurchases and from a finished billing flow both end in onPurchasesUpdated. That method
 * verifies signatures, acknowledges owned purchases, recomputes the SubscriptionChecker flags, and
 * writes the outcome to the static Setting fields, SharedPreferences and analytics. The listener
 * passed in must be a SubscriptionChecker.PurchaseListener, because several methods cast it to
 * that type.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import billingclient.AcknowledgeListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import billingclient.BillingResponse;
import com.android.billingclient.api.BillingResult;
import billingclient.BuyIntentCallable;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import billingclient.ServiceCallable;
import billingclient.ServiceConnection;
import billingclient.TimeoutRunnable;
import billingclient.UpdateReceiver;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.tornenor.forexalarm.MainActivity;
import com.tornenor.forexalarm.R;
import com.tornenor.forexalarm.Setting;
import com.tornenor.forexalarm.SubscriptionChecker;
import com.tornenor.forexalarm.service.AlarmReceiver;

import common.FixedList;
import app.alert.ui.CheatBannedFragment;
import app.shop.ShopDialog;
import helper.BillingHelper;
import internal.ImmutableList;
import internal.ImmutableListIterator;
import internal.Logger;
import internal.RegularImmutableList;
import security.Security;
import util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Acts as the PurchasesUpdatedListener of its own BillingClient, so every purchase update reported
 * by that client is handled by onPurchasesUpdated in this class.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public final class BillingManager implements PurchasesUpdatedListener {
    /**
     * Only ever used after a cast to SubscriptionChecker.PurchaseListener, whose checker field
     * leads to the SubscriptionChecker and MainActivity that receive the results.
     */
    public final PurchaseListener listener;
    public final Activity activity;
    /**
     * Holds the verified purchases that onPurchasesUpdated accepts. queryPurchases clears it
     * before each query result, but a direct update from a billing flow appends to whatever is
     * already there, so the same purchase can appear twice. That is harmless for the flag loop,
     * which only sets booleans.
     */
    public final ArrayList<Purchase> purchases = new ArrayList<>();
    /**
     * Set to true only when a setup attempt reports code 0; executeServiceRequest reads it to
     * decide whether a request can run directly.
     */
    public boolean connected;
    /**
     * Stays -1 until the first setup attempt finishes, then holds the response code of the latest
     * attempt, whether it succeeded or not.
     */
    public int responseCode = -1;
    /**
     * Becomes null once endConnection has run, after which any call that reads it, including
     * startConnection, can no longer work on this manager.
     */
    public BillingClient billingClient;

    public BillingManager(final Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The null check comes after the fields are assigned, but it still stops construction
        // before a BillingClient is built on a null activity.
        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // Passing this as the listener is what routes purchase results from the billing flow into
        // onPurchasesUpdated.
        this.billingClient = new BillingClient(true, activity, this);
        // The runnable runs only if setup reports code 0. On any other code it is dropped, so
        // neither the shop refresh nor the first purchase query happens.
        startConnection(new Runnable() {
            @Override
            public void run() {
                // The cast sits outside the try block, so a listener of any other type throws
                // ClassCastException here instead of being swallowed.
                MainActivity mainActivity = ((SubscriptionChecker.PurchaseListener) BillingManager.this.listener).checker.activity;
                try {
                    ShopDialog fragment = mainActivity.consentForm;
                    if (fragment != null) {
                        // Points the open shop dialog back at the activity and redraws it only
                        // when its view already exists, so a dialog that has not been laid out yet
                        // is left alone.
                        fragment.listener = mainActivity;
                        if (fragment.contentView != null) {
                            fragment.refresh();
                        }
                    }
                } catch (Exception e) {
                }

                // Runs after the dialog refresh, so the shop shows first and the purchase flags
                // are recomputed when the query answers.
                queryPurchases();
            }
        });
    }

    public void endConnection() {
        // Does nothing unless the client is ready; a client that never connected or is still
        // connecting keeps its state and its reference.
        if (billingClient != null && billingClient.isReady()) {
            BillingClient client = billingClient;
            try {
                // Releases the helper first, which holds the broadcast receiver registered in
                // startConnection.
                client.helper.release();
                if (client.serviceConnection != null) {
                    ServiceConnection connection = client.serviceConnection;
                    // Clearing the listener and marking the connection as disconnected under its
                    // lock means a callback racing with this shutdown sees the flag and not a
                    // half-cleared listener.
                    synchronized (connection.lock) {
                        connection.listener = null;
                        connection.disconnected = true;
                    }
                }
                // Unbinding happens only when both a connection and a bound service exist, because
                // the unbind call needs a connection that is actually bound.
                if (client.serviceConnection != null && client.service != null) {
                    Logger.d("BillingClient", "Unbinding from service.");
                    client.appContext.unbindService(client.serviceConnection);
                    client.serviceConnection = null;
                }
                client.service = null;
                ExecutorService executorService = client.executorService;
                if (executorService != null) {
                    // shutdownNow interrupts queued and running service calls, so pending requests
                    // end without a result.
                    executorService.shutdownNow();
                    client.executorService = null;
                }
            } catch (Exception e) {
                Logger.e("BillingClient", "There was an exception while ending connection!", e);
            } finally {
                // State 3 is set in finally, so the client counts as closed even if a step above
                // threw; startConnection then refuses to reuse it and reports NOT_READY.
                client.connectionState = 3;
            }
            billingClient = null;
        }
    }

    /**
     * When not connected, the runnable is handed to startConnection and runs only if that setup
     * reports code 0; on failure it is dropped without notice.
     */
    public void executeServiceRequest(Runnable runnable) {
        if (this.connected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startConnection(runnable);
        }
    }

    /**
     * Starts a purchase for productDetails. When oldSku is non-null, the purchase is set up as a
     * replacement of the subscription identified by oldPurchaseToken. Failures before the store
     * screen opens go to client.notifyResult, and the final outcome arrives later through
     * onPurchasesUpdated.
     */
    public void launchBillingFlow(final ProductDetails productDetails, final String oldSku, final String oldPurchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Takes the first offer's token, so productDetails must carry at least one offer
                // or this throws.
                String offerToken = productDetails.offers.get(0).token;

                BillingFlowParams.ProductDetailsParams.Builder newBuilder = new BillingFlowParams.ProductDetailsParams.Builder();
                newBuilder.productDetails = productDetails;
                if (productDetails.subscriptionOffer() != null) {
                    newBuilder.offerToken = productDetails.subscriptionOffer().token;
                }
                newBuilder.offerToken = offerToken;
                // Both checks throw NullPointerException with the given message, so a product
                // without details or an offer token never reaches the billing service.
                Objects.requireNonNull(
                        newBuilder.productDetails,
                        "ProductDetails is required for constructing ProductDetailsParams.");
                Objects.requireNonNull(
                        newBuilder.offerToken,
                        "offerToken is required for constructing ProductDetailsParams.");
                // The flow is always built for a single product, so the multi-item branches below
                // see one entry.
                FixedList paramsList = FixedList.of(new BillingFlowParams.ProductDetailsParams(newBuilder));

                BillingFlowParams billingFlowParams;
                // An old SKU switches to the subscription-update path, where the old purchase
                // token goes into SubscriptionUpdateParams along with a replacement mode.
                if (oldSku != null) {
                    BillingFlowParams.Builder builder =
                            new BillingFlowParams.Builder();
                    builder.productDetailsParamsList = new ArrayList<>(paramsList);
                    String purchaseToken = oldPurchaseToken;
                    boolean hasOldPurchase = !(TextUtils.isEmpty(purchaseToken) && TextUtils.isEmpty(null));
                    boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                    if (hasOldPurchase && hasExternalTransactionId) {
                        throw new IllegalArgumentException(
                                "Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                    }
                    if (!hasOldPurchase && !hasExternalTransactionId) {
                        throw new IllegalArgumentException(
                                "Old SKU purchase information(token/id) or original external transaction id must be provided.");
                    }

                    BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = new BillingFlowParams.SubscriptionUpdateParams();
                    subscriptionUpdateParams.oldToken = purchaseToken;
                    // This non-zero mode makes hasExtraParams 1 in the check further down, and it
                    // is also written into the request bundle under prorationMode.
                    subscriptionUpdateParams.replacementMode = 5;
                    BillingFlowParams.SubscriptionUpdateParams.Builder updateParamsBuilder = new BillingFlowParams.SubscriptionUpdateParams.Builder();
                    updateParamsBuilder.oldPurchaseToken = subscriptionUpdateParams.oldToken;
                    updateParamsBuilder.replaceProrationMode = subscriptionUpdateParams.replacementMode;
                    builder.subscriptionUpdateParams = updateParamsBuilder;
                    billingFlowParams = builder.build();
                } else {
                    BillingFlowParams.Builder builder =
                            new BillingFlowParams.Builder();
                    builder.productDetailsParamsList = new ArrayList<>(paramsList);
                    billingFlowParams = builder.build();
                }

                // The client and activity are read when the runnable runs, not when
                // launchBillingFlow is called, so they reflect the manager's state after any
                // reconnection.
                final BillingClient client = billingClient;
                final Activity activityToUse = activity;
                // A client that is not ready gets NOT_READY reported and no request is made.
                if (!client.isReady()) {
                    client.notifyResult(BillingResponse.NOT_READY);
                    return;
                }

                // The SkuDetails list and the ProductDetailsParams list are both inspected; only
                // the first element of each is taken for the single-purchase checks below.
                ArrayList skuList = new ArrayList();
                skuList.addAll(billingFlowParams.skuDetailsList);
                final ImmutableList detailsParamsList = billingFlowParams.productDetailsParamsList;
                Iterator it = skuList.iterator();
                SkuDetails skuDetails = it.hasNext() ? (SkuDetails) it.next() : null;
                ImmutableListIterator listIterator = (ImmutableListIterator) detailsParamsList.listIterator(0);
                final BillingFlowParams.ProductDetailsParams productDetailsParams = listIterator.hasNext() ? (BillingFlowParams.ProductDetailsParams) listIterator.next() : null;
                // Purchases by SkuDetails are not supported in this build.
                if (skuDetails != null) {
                    throw null;
                }

                // productDetailsParams is dereferenced without a null check, so the params list
                // must hold at least one entry, which the single-entry list built above provides.
                final ProductDetails purchaseDetails = productDetailsParams.productDetails;
                final String productId = purchaseDetails.productId;
                final String productType = purchaseDetails.productType;

                // A subscription purchase needs subscription support on the connected client;
                // without it SUBSCRIPTIONS_UNSUPPORTED is reported and the flow ends.
                if (productType.equals("subs") && !client.supportsSubscriptions) {
                    Logger.w("BillingClient", "Current client doesn't support subscriptions.");
                    client.notifyResult(BillingResponse.SUBSCRIPTIONS_UNSUPPORTED);
                    return;
                }
                // The value is 1 if any of account id, profile id, a non-zero replacement mode,
                // the extra flag or a personalised offer is set. For example, the
                // subscription-update path sets mode 5, which alone makes it 1.
                int hasExtraParams =
                        (billingFlowParams.obfuscatedAccountId == null
                                && billingFlowParams.obfuscatedProfileId == null
                                && billingFlowParams.subscriptionUpdateParams.replacementMode == 0
                                && !billingFlowParams.extraFlag
                                && !billingFlowParams.offerPersonalized)
                                ? 0
                                : 1;
                // The three capability checks run in order and the first one that fails reports
                // its code and ends the flow, so at most one error is reported per call.
                if (hasExtraParams != 0 && !client.supportsExtraParams) {
                    Logger.w("BillingClient", "Current client doesn't support extra params for buy intent.");
                    client.notifyResult(BillingResponse.EXTRA_PARAMS_UNSUPPORTED);
                } else if (skuList.size() > 1 && !client.supportsMultiItem) {
                    Logger.w("BillingClient", "Current client doesn't support multi-item purchases.");
                    client.notifyResult(BillingResponse.MULTI_ITEM_UNSUPPORTED);
                } else if (!detailsParamsList.isEmpty() && !client.supportsProductDetails) {
                    Logger.w("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                    client.notifyResult(BillingResponse.PRODUCT_DETAILS_UNSUPPORTED);
                } else {
                    Future async;
                    // Clients that support extra params get a BuyIntentCallable carrying a bundle
                    // of options; older clients fall back to a plain ServiceCallable with only
                    // product id and type.
                    if (client.supportsExtraParams) {
                        boolean pendingPurchases = client.pendingPurchases;
                        boolean supportsPendingFlag = client.supportsPendingFlag;
                        boolean alternativeBilling = client.alternativeBilling;
                        String libraryVersion = client.playLibraryVersion;
                        // The library version is always sent; each later key is added only when
                        // its value is set, so the service sees just the options in use.
                        Bundle bundle = new Bundle();
                        bundle.putString("playBillingLibraryVersion", libraryVersion);
                        int replacementMode = billingFlowParams.subscriptionUpdateParams.replacementMode;
                        if (replacementMode != 0) {
                            bundle.putInt("prorationMode", replacementMode);
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.obfuscatedAccountId)) {
                            bundle.putString("accountId", billingFlowParams.obfuscatedAccountId);
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.obfuscatedProfileId)) {
                            bundle.putString("obfuscatedProfileId", billingFlowParams.obfuscatedProfileId);
                        }
                        if (billingFlowParams.offerPersonalized) {
                            bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putStringArrayList("skusToReplace",
                                    new ArrayList<>(Arrays.asList(new String[]{null})));
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.subscriptionUpdateParams.oldToken)) {
                            bundle.putString("oldSkuPurchaseToken", billingFlowParams.subscriptionUpdateParams.oldToken);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("oldSkuPurchaseId", null);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("originalExternalTransactionId", null);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("paymentsPurchaseParams", null);
                        }
                        // The pending-purchase flag is sent only when the client both allows
                        // pending purchases and reports support for the flag.
                        if (pendingPurchases && supportsPendingFlag) {
                            bundle.putBoolean("enablePendingPurchases", true);
                        }
                        if (alternativeBilling) {
                            bundle.putBoolean("enableAlternativeBilling", true);
                        }
                        if (!skuList.isEmpty()) {
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            Iterator skuIterator = skuList.iterator();
                            if (skuIterator.hasNext()) {
                                Objects.requireNonNull((SkuDetails) skuIterator.next());
                                throw null;
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (skuList.size() > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuList.size() - 1);
                                int size = skuList.size();
                                if (1 < size) {
                                    Objects.requireNonNull((SkuDetails) skuList.get(1));
                                    throw null;
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        } else {
                            // Each product contributes its offer token and, when non-empty, its
                            // skuDetailsToken, while only products after the first are listed as
                            // additional SKUs. With two products, offerTokens gets two entries and
                            // additionalSkus gets the second product id only.
                            ArrayList<String> additionalSkus = new ArrayList<>(detailsParamsList.size() - 1);
                            ArrayList<String> additionalSkuTypes = new ArrayList<>(detailsParamsList.size() - 1);
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerTokens = new ArrayList<>();
                            for (int i = 0; i < detailsParamsList.size(); i++) {
                                BillingFlowParams.ProductDetailsParams params = (BillingFlowParams.ProductDetailsParams) detailsParamsList.get(i);
                                ProductDetails itemDetails = params.productDetails;
                                if (!itemDetails.skuDetailsToken.isEmpty()) {
                                    skuDetailsTokens.add(itemDetails.skuDetailsToken);
                                }
                                offerTokens.add(params.offerToken);
                                if (i > 0) {
                                    additionalSkus.add(((BillingFlowParams.ProductDetailsParams) detailsParamsList.get(i)).productDetails.productId);
                                    additionalSkuTypes.add(((BillingFlowParams.ProductDetailsParams) detailsParamsList.get(i)).productDetails.productType);
                                }
                            }
                            // The offer token list is always written on this branch, which makes
                            // the offer-token support check below apply to every ProductDetails
                            // purchase.
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (!additionalSkus.isEmpty()) {
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        }
                        // The check runs after the bundle is complete, so an unsupported client
                        // learns OFFER_TOKEN_UNSUPPORTED and no request is sent.
                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.supportsOfferTokens) {
                            client.notifyResult(BillingResponse.OFFER_TOKEN_UNSUPPORTED);
                            return;
                        }
                        if (skuDetails != null) {
                            throw null;
                        }
                        boolean hasPackageName;
                        // A non-empty package name is both written to the bundle and remembered,
                        // because it takes part in choosing the API version below.
                        if (!TextUtils.isEmpty(productDetailsParams.productDetails.getPackageName())) {
                            bundle.putString("skuPackageName", productDetailsParams.productDetails.getPackageName());
                            hasPackageName = true;
                        } else {
                            hasPackageName = false;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null);
                        }
                        // If the launching intent carries a PROXY_PACKAGE extra, that package and
                        // its version name are forwarded. An unknown package is still forwarded,
                        // with the version text "package not found".
                        Intent activityIntent = activityToUse.getIntent();
                        if (activityIntent == null) {
                            Logger.w("BillingClient", "Activity's intent is null.");
                        } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                            String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                            bundle.putString("proxyPackage", proxyPackage);
                            try {
                                bundle.putString("proxyPackageVersion",
                                        client.appContext.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                bundle.putString("proxyPackageVersion", "package not found");
                            }
                        }
                        // The first matching rule wins: ProductDetails support with a non-empty
                        // params list gives 17; otherwise price-change support with a package name
                        // gives 15; otherwise pending purchases give 9, and anything else gives 6.
                        // Every call from this class passes one ProductDetailsParams, so a client
                        // that supports ProductDetails gets 17.
                        int apiVersion = client.supportsProductDetails && !detailsParamsList.isEmpty() ? 17
                                : client.supportsPriceChange && hasPackageName ? 15
                                : client.pendingPurchases ? 9 : 6;
                        // The request runs on the client's executor with a 5000 ms timeout, and
                        // results are posted on the client's handler.
                        async = client.executeAsync(new BuyIntentCallable(client, apiVersion, productId, productType,
                                billingFlowParams, bundle), 5000L, null, client.handler);
                    } else {
                        async = client.executeAsync(new ServiceCallable(client, productId, productType, 0), 5000L, null, client.handler);
                    }
                    try {
                        // Blocks the calling thread for up to 5000 ms waiting for the buy-intent
                        // bundle.
                        Bundle bundle = (Bundle) async.get(5000L, TimeUnit.MILLISECONDS);
                        int responseCodeFromBundle = Logger.getResponseCodeFromBundle(bundle, "BillingClient");
                        String debugMessageFromBundle = Logger.getDebugMessageFromBundle(bundle, "BillingClient");

                        // A non-zero code from the service is passed to notifyResult together with
                        // the bundle's debug message, and the store screen is not opened.
                        if (responseCodeFromBundle != 0) {
                            Logger.w("BillingClient", "Unable to buy item, Error response code: " + responseCodeFromBundle);
                            BillingResult result = new BillingResult();
                            result.responseCode = responseCodeFromBundle;
                            result.debugMessage = debugMessageFromBundle;
                            client.notifyResult(result);
                            return;
                        }
                        // The returned PendingIntent is started through ProxyBillingActivity; the
                        // purchase outcome then reaches this manager through the listener given to
                        // BillingClient.
                        Intent intent = new Intent(activityToUse, ProxyBillingActivity.class);
                        intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                        activityToUse.startActivity(intent);
                    } catch (TimeoutException | CancellationException e) {
                        Logger.e("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                        client.notifyResult(BillingResponse.SERVICE_TIMEOUT);
                        return;
                    } catch (Exception e) {
                        Logger.e("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                        client.notifyResult(BillingResponse.NOT_READY);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Code 0 recomputes the whole paid state from the given list, code 1 does nothing, and the
     * other handled codes each show a toast. When the code is 0, list must be non-null, since it
     * is iterated without a check.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> list) {

        if (billingResult.responseCode == 0) {
            for (Purchase purchase : list) {
                boolean purchaseIsValid = false;
                try {
                    // A purchase whose signature does not verify is skipped, and so is one whose
                    // verification throws IOException, which also shows a toast. Neither one
                    // reaches the purchases list.
                    purchaseIsValid = Security.verifyPurchase(purchase.signedData, purchase.signature);
                } catch (IOException e) {
                    Toast.makeText(activity, "Can't verify purchase.It seem this app is not origin version from play store!", Toast.LENGTH_LONG).show();
                }
                if (!purchaseIsValid) {
                    continue;
                }
                // A raw purchaseState of 4 maps to 2 and any other value, including a missing
                // field that defaults to 1, maps to 1. So state 4 takes the pending-toast branch
                // and everything else counts as owned.
                if ((purchase.json.optInt("purchaseState", 1) == 4 ? 2 : 1) == 1) {
                    purchases.add(purchase);

                    // Only owned purchases that are not yet acknowledged are acknowledged, one
                    // asynchronous request each.
                    if (!purchase.isAcknowledged()) {
                        final String purchaseToken = purchase.getPurchaseToken();
                        // A missing token throws out of the whole method, which aborts the
                        // recomputation for every purchase in the list.
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
                        params.purchaseToken = purchaseToken;
                        final AcknowledgeListener responseListener = new AcknowledgeListener(this);
                        final BillingClient client = billingClient;

                        // Each of these skips moves on to the next purchase. The current purchase
                        // stays in the purchases list but remains unacknowledged until a later
                        // update retries.
                        if (!client.isReady()) {
                            continue;
                        }
                        if (TextUtils.isEmpty(params.purchaseToken)) {
                            Logger.w("BillingClient", "Please provide a valid purchase token.");
                            continue;
                        }
                        // Acknowledgement is sent only when the client has pending purchases
                        // enabled.
                        if (!client.pendingPurchases) {
                            continue;
                        }
                        // The acknowledge call has a 30000 ms timeout, after which TimeoutRunnable
                        // reports to the same AcknowledgeListener. A null return means the call
                        // was not scheduled.
                        if (client.executeAsync(new ServiceCallable(client, params, responseListener, 3), 30000L, new TimeoutRunnable(responseListener, 3), client.getHandler()) == null) {
                            BillingResult errorResult = client.errorResult();
                        }
                    }
                } else {
                    if ((purchase.json.optInt("purchaseState", 1) == 4 ? 2 : 1) == 2) {
                        // Names the first SKU of the pending purchase in a long toast; pending
                        // purchases are not added to the list and grant nothing.
                        Toast.makeText(activity, StringUtil.newBuilder("Your ").append(purchase.getSkus().get(0))
                                .append(" purchase is pending!").toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            final ArrayList<Purchase> purchases = this.purchases;
            final SubscriptionChecker.PurchaseListener purchaseListener = (SubscriptionChecker.PurchaseListener) this.listener;

            // Every flag is cleared before the loop, so a subscription that is no longer in the
            // list loses its flag instead of keeping the previous value.
            purchaseListener.checker.hasGoldMonthly = false;
            purchaseListener.checker.hasGoldMonthly1 = false;
            purchaseListener.checker.hasIndicatorMonthly1 = false;
            purchaseListener.checker.hasIndicatorMonthly2 = false;
            purchaseListener.checker.hasIndicatorMonthly3 = false;
            purchaseListener.checker.hasGoldYearly = false;
            purchaseListener.checker.hasGoldYearly1 = false;
            purchaseListener.checker.hasIndicatorYearly1 = false;
            purchaseListener.checker.hasIndicatorYearly2 = false;
            purchaseListener.checker.hasIndicatorYearly3 = false;
            // Replaced on every call, so it holds only the SKU-to-token pairs chosen in this run.
            purchaseListener.checker.pendingParams = new JSONObject();
            // The comma-split active SKU list is the ordering used to choose which purchase
            // becomes lastSku when several are owned.
            String[] activeSkus = Setting.activeSku.split(",");
            // The values "none", an empty token and 0 are the defaults that later checks treat as
            // "no store purchase", for example the orderId tests against "none" and the subToken
            // comparisons.
            String payload = "";
            String lastSku = "none";
            String oderID = "none";
            long expireTime = 0;
            boolean isPaid = false;
            String subToken = "";
            for (Purchase purchase : purchases) {
                // Only the first SKU of each purchase is examined, and only the SKUs listed in the
                // switch set isPaid. An unlisted SKU can still become lastSku without making the
                // user paid.
                String sku = purchase.getSkus().get(0);
                switch (sku) {
                    case "gold_monthly_1":
                        purchaseListener.checker.hasGoldMonthly1 = true;
                        isPaid = true;
                        break;
                    case "gold_yearly_1":
                        purchaseListener.checker.hasGoldYearly1 = true;
                        isPaid = true;
                        break;
                    case "indicator_monthly_1":
                        purchaseListener.checker.hasIndicatorMonthly1 = true;
                        isPaid = true;
                        break;
                    case "indicator_monthly_2":
                        purchaseListener.checker.hasIndicatorMonthly2 = true;
                        isPaid = true;
                        break;
                    case "indicator_monthly_3":
                        purchaseListener.checker.hasIndicatorMonthly3 = true;
                        isPaid = true;
                        break;
                    case "gold_yearly":
                        purchaseListener.checker.hasGoldYearly = true;
                        isPaid = true;
                        break;
                    case "indicator_yearly_1":
                        purchaseListener.checker.hasIndicatorYearly1 = true;
                        isPaid = true;
                        break;
                    case "indicator_yearly_2":
                        purchaseListener.checker.hasIndicatorYearly2 = true;
                        isPaid = true;
                        break;
                    case "indicator_yearly_3":
                        purchaseListener.checker.hasIndicatorYearly3 = true;
                        isPaid = true;
                        break;
                    case "gold_monthly":
                        purchaseListener.checker.hasGoldMonthly = true;
                        isPaid = true;
                        break;
                    default:
                        break;
                }

                // The first purchase is always taken. A later one replaces it only when
                // checker.indexOf ranks its SKU above the current lastSku within activeSkus, so
                // order, token, time and payload all come from the same chosen purchase.
                if (lastSku.equals("none")) {
                    lastSku = purchase.getSkus().get(0);
                    try {
                        subToken = purchase.getPurchaseToken();
                        // Each purchase that becomes the pick adds its SKU and token to
                        // pendingParams, and earlier picks stay there, so the map can hold more
                        // than the final choice.
                        purchaseListener.checker.pendingParams.put(purchase.getSkus().get(0), subToken);
                    } catch (Exception e) {
                    }
                    // expireTime actually holds the purchase time; the one-hour and
                    // forceStopPaidPeriod checks further down compare against this value.
                    expireTime = purchase.json.optLong("purchaseTime");
                    oderID = purchase.json.optString("orderId");
                    try {
                        // The account-identifier payload is used when it has at least 10
                        // characters; otherwise the developerPayload field from the JSON takes its
                        // place. An exception leaves payload at its previous value.
                        payload = purchase.getAccountIdentifiers().payload;
                        if (payload.length() < 10) {
                            payload = purchase.json.optString("developerPayload");
                        }
                    } catch (Exception ex) {
                    }
                } else if (purchaseListener.checker.indexOf(purchase.getSkus().get(0), activeSkus) > purchaseListener.checker.indexOf(lastSku, activeSkus)) {
                    lastSku = purchase.getSkus().get(0);
                    try {
                        subToken = purchase.getPurchaseToken();
                        purchaseListener.checker.pendingParams.put(purchase.getSkus().get(0), subToken);
                    } catch (Exception e) {
                    }
                    expireTime = purchase.json.optLong("purchaseTime");
                    oderID = purchase.json.optString("orderId");
                    try {
                        payload = purchase.getAccountIdentifiers().payload;
                        if (payload.length() < 10) {
                            payload = purchase.json.optString("developerPayload");
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            // Becomes true only when the paid state comes from reward time and not from a store
            // purchase. Several later steps use it to skip store-specific bookkeeping.
            boolean cheatIsChecked = false;
            final SubscriptionChecker checker = purchaseListener.checker;

            try {
                // Paid state granted by reward time rather than by a store purchase.
                if (!isPaid) {
                    // Reward time counts only when fullReward and the backup server time are both
                    // positive and the server time is still before fullReward.
                    if (Setting.fullReward > 0 && Setting.getBackupServerTime(checker.activity) > 0 && Setting.getBackupServerTime(checker.activity) < Setting.fullReward) {
                        isPaid = true;
                        cheatIsChecked = true;
                    }
                }
                // Any of these lock conditions clears both isPaid and cheatIsChecked, and this
                // happens after the reward check, so a lock wins over both store and reward
                // access.
                if (Setting.isLockDevice || (Setting.forceStopPaidExpire && Setting.cheatLockStatus >= 2) || Setting.cheatLockStatus >= 100) {
                    isPaid = false;
                    cheatIsChecked = false;
                }
                Setting.isPaid = isPaid;
                Setting.lastSku = lastSku;
                // Edits to the forex_alarm_data preferences collect here and are written together
                // by the commit further down, unless an exception in between skips it.
                SharedPreferences.Editor edit = checker.activity.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                edit.putBoolean("isPaid", isPaid);
                edit.putLong("expireTime", expireTime);
                edit.putString("lastSku", lastSku);
                // The device's android_id is stored as userID only when a real order id longer
                // than 4 characters was found.
                if (oderID.length() > 4 && !oderID.equals("none")) {
                    edit.putString("userID", Settings.Secure.getString(checker.activity.getContentResolver(), "android_id"));
                }
                if (isPaid) {
                    Setting.isLocked = false;
                    edit.putBoolean("isLocked", false);
                    // hasOnePurchase is set the first time a store purchase grants access;
                    // reward-based access never sets it.
                    if (!Setting.hasOnePurchase && !cheatIsChecked) {
                        Setting.hasOnePurchase = true;
                        Setting.updatePurchaseState = Boolean.TRUE;
                        edit.putBoolean("hasOnePurchase", true);
                        edit.putBoolean("updatePurchaseState", true);
                    }
                    // This comparison reads Setting.oderID and Setting.subToken before they are
                    // overwritten further down, which is what makes a changed order or token
                    // detectable here.
                    if ((!oderID.equals(Setting.oderID) || !subToken.equals(Setting.subToken)) && !cheatIsChecked) {
                        Setting.updateOrder = Boolean.TRUE;
                        edit.putBoolean("updateOder", true);
                        if (!oderID.equals("none")) {
                            try {
                                // The server check runs with a true second argument only when a
                                // real order id exists, and checkSubsStatus is recorded as 1 only
                                // if that call does not throw.
                                checker.checkSubscription(subToken, true);
                                Setting.checkSubsStatus = 1;
                                edit.putInt("checkSubsStatus", 1);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
                // commit writes synchronously, so the state is on disk before savePrivateData
                // runs.
                edit.commit();
                Setting.savePrivateData(checker.activity);
            } catch (Exception ex) {
            }
            // Status "3" means paid through reward time, "1" paid through the store, "2" not paid
            // but bought before, and "0" never bought.
            checker.activity.analytics.setUserProperty("subscription_status", Setting.isPaid ? (cheatIsChecked ? "3" : "1") : (Setting.hasOnePurchase ? "2" : "0"));
            checker.activity.analytics.setUserProperty("lastSku", lastSku);
            boolean refresh = false;
            // refresh records that the order id or token changed in this call; it later decides
            // whether the banned dialog is shown.
            if (!oderID.equals(Setting.oderID)) {
                refresh = true;
                try {
                    Setting.oderID = oderID;
                    SharedPreferences.Editor edit = checker.activity.getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE).edit();
                    edit.putString("oderID", oderID);
                    edit.commit();
                    MainActivity.instance.analytics.setUserProperty("user_sub_id", oderID);
                    Bundle event = new Bundle();
                    event.putString("item_id", oderID);
                    MainActivity.instance.analytics.logEvent("new_sub_id", event);
                } catch (Exception ex) {
                }
            }
            // The token is stored and logged only when it differs, so repeated queries with the
            // same purchase write nothing here.
            if (!subToken.equals(Setting.subToken)) {
                refresh = true;
                try {
                    Setting.subToken = subToken;
                    SharedPreferences.Editor edit = checker.activity.getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE).edit();
                    edit.putString("subToken", Setting.subToken);
                    edit.commit();
                    Bundle event = new Bundle();
                    event.putString("item_id", oderID);
                    MainActivity.instance.analytics.logEvent("new_sub_token", event);
                } catch (Exception ex) {
                }
            }
            // A real order id that has not been seen before marks the user as having bought once,
            // even when this call did not grant paid access.
            if (Setting.oderID.length() > 4 && !Setting.oderID.equals("none") && !Setting.lastOderID.equals(Setting.oderID)) {
                try {
                    Setting.lastOderID = Setting.oderID;
                    SharedPreferences.Editor edit = checker.activity.getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE).edit();
                    edit.putString("lastOderID", Setting.lastOderID);
                    edit.commit();
                    SharedPreferences prefs = checker.activity.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                    Setting.hasOnePurchase = true;
                    Setting.updatePurchaseState = Boolean.TRUE;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("hasOnePurchase", true);
                    editor.putBoolean("updatePurchaseState", true);
                    editor.commit();
                } catch (Exception ex) {
                }
            }
            // A store-paid order whose id does not contain Setting.subPrefix is logged with
            // payload and android_id. When forceStopPaidExpire is set, access is revoked, but only
            // in Setting.isPaid and the stored flag; the local isPaid stays true for the checks
            // below.
            if (isPaid && oderID.indexOf(Setting.subPrefix) < 0 && !cheatIsChecked) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", oderID);
                    bundle.putString("devPL", payload);
                    bundle.putString("andID", Settings.Secure.getString(checker.activity.getContentResolver(), "android_id"));
                    MainActivity.instance.analytics.logEvent("fake_sub1", bundle);
                    if (Setting.forceStopPaidExpire) {
                        Setting.isPaid = false;
                        SharedPreferences prefs = checker.activity.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isPaid", false);
                        Setting.hasOnePurchase = true;
                        editor.putBoolean("hasOnePurchase", true);
                        editor.commit();
                        // The non-cancelable dialog appears only when the order or token changed
                        // in this call, so a repeated query does not show it again.
                        if (refresh) {
                            CheatBannedFragment dialog = new CheatBannedFragment();
                            dialog.setCancelable(false);
                            dialog.show(checker.activity.getSupportFragmentManager(), "Cheat Notice");
                        }
                    }
                } catch (Exception ex) {
                }
            } else {
                // This branch also runs for unpaid and reward-based users, but it resets
                // cheatCombackTime only when the order id contains the subscription prefix.
                if (oderID.indexOf(Setting.subPrefix) >= 0) {
                    try {
                        SharedPreferences prefs = checker.activity.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        Setting.cheatCombackTime = 0L;
                        editor.putLong("cheatCombackTime", 0L);
                        editor.commit();
                    } catch (Exception ex) {
                    }
                }
            }

            if (isPaid && payload.length() > 0) {
                // A paid purchase whose payload differs from this device's android_id logs the
                // fake_sub_pl_fail event; access is not changed.
                if (!payload.equals(Settings.Secure.getString(checker.activity.getContentResolver(), "android_id"))) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", oderID);
                        bundle.putString("devPL", payload);
                        bundle.putString("andID", Settings.Secure.getString(checker.activity.getContentResolver(), "android_id"));
                        MainActivity.instance.analytics.logEvent("fake_sub_pl_fail", bundle);
                    } catch (Exception ex) {
                    }
                }
            }

            // Applies only to store-paid users whose purchase is more than 3,600,000 ms (one hour)
            // older than the latest server time.
            if (!cheatIsChecked && isPaid && (Setting.getLatestServerTime() - expireTime) > (1 * 60 * 60 * 1000)) {
                if (expireTime <= Setting.forceStopPaidPeriod) {
                    String tag = Setting.tag;
                } else if (payload.length() < 10) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", oderID);
                        bundle.putString("devPL", payload);
                        bundle.putString("andID", Settings.Secure.getString(checker.activity.getContentResolver(), "android_id"));
                        MainActivity.instance.analytics.logEvent("fake_sub_pl_no", bundle);
                    } catch (Exception ex) {
                    }
                }
            }
            long currTime = 0;
            try {
                // Reads Setting.isPaid, so a revocation made above already keeps the open-app
                // counter from being reset.
                if (Setting.isPaid) {
                    MainActivity.pendingCount = 0;
                    SharedPreferences.Editor editor = checker.activity.getSharedPreferences("forex_alarm_tracking_data", Context.MODE_PRIVATE).edit();
                    editor.putInt("openAppCount", MainActivity.pendingCount);
                    editor.commit();
                }
            } catch (Exception ex) {
            }
            // The device lock is lifted once no store order is present, and the flag is written
            // back at once.
            if (Setting.isLockDevice && Setting.oderID.equals("none")) {
                Setting.isLockDevice = Boolean.FALSE;
                SharedPreferences.Editor editor = checker.activity.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                editor.putBoolean("isLockDevice", Setting.isLockDevice);
                editor.commit();
            }
            try {
                // Taking the later of the device clock and the backup server time keeps the
                // deactivation deadline from starting earlier than the server time.
                currTime = Math.max(System.currentTimeMillis(), Setting.getBackupServerTime(checker.activity));
                // The background subscription check runs at most once per 300,000 ms (five
                // minutes) since Setting.lastCheckToken, and it uses the token already updated
                // above.
                if (isPaid && !oderID.equals("none") && System.currentTimeMillis() - Setting.lastCheckToken > 5 * 60 * 1000) {
                    try {
                        checker.checkSubscription(Setting.subToken, false);
                    } catch (Exception ex) {
                    }
                }

                SharedPreferences.Editor editor = checker.activity.getSharedPreferences("forex_alarm_data", Context.MODE_PRIVATE).edit();
                int maxGroup = 0;
                int maxSymbol = 0;
                // The limits come from getDailyLimit only when lastSku is tracked in
                // useQuota. Otherwise both stay 0, so any alarm group or symbol counts as
                // over the limit.
                if (Setting.useQuota.has(Setting.lastSku)) {
                    maxGroup = MainActivity.getDailyLimit(1);
                    maxSymbol = MainActivity.getDailyLimit(2);
                }

                // An unpaid user, or a paid one over the group or symbol limit, syncs indicator
                // data and gets a deadline. The deadline is set only if none exists, as currTime
                // plus 172,800,000 ms (two days); for example, currTime 1,000,000 gives
                // 173,800,000.
                if (!Setting.isPaid || MainActivity.countAlarmGroups() > maxGroup || MainActivity.countSymbols() > maxSymbol) {
                    AlarmReceiver.syncIndicatorData(checker.activity);
                    if (Setting.timeToDeacticeUser == 0) {
                        Setting.timeToDeacticeUser = currTime + (1 * 24 * 60 * 60 * 1000) * 2;
                        editor.putLong("timeToDeacticeUser", Setting.timeToDeacticeUser);
                    }
                } else {
                    // A paid user within both limits has the deadline cleared, so falling over a
                    // limit later starts a fresh two-day window.
                    Setting.timeToDeacticeUser = 0;
                    editor.putLong("timeToDeacticeUser", 0);
                }
                editor.commit();
            } catch (Exception ex) {
            }

            // Redraws the shop list so its items reflect the purchase flags just recomputed.
            MainActivity mainActivity = checker.activity;
            try {
                ShopDialog fragment = mainActivity.consentForm;
                if (fragment != null) {
                    RecyclerView.Adapter adapter = fragment.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception ex) {
            }
        } else if (billingResult.responseCode == 1) {
        } else {
            // Each listed code shows its own toast; codes not listed here show nothing.
            if (billingResult.responseCode == 7) {
                Toast.makeText(activity, R.string.alert_already_purchased, Toast.LENGTH_LONG).show();
            } else if (billingResult.responseCode == -2) {
                Toast.makeText(activity, "Requested feature is not supported by Play Store on the current device.", Toast.LENGTH_LONG).show();
            } else if (billingResult.responseCode == 4) {
                // Which of the two messages appears depends on Setting.currVersion.
                Toast.makeText(activity, Setting.currVersion >= 2261 ? "Requested product is not available for purchase" : "The new version has just been released so the purchase may be locked for several hours. Please try again later.", Toast.LENGTH_LONG).show();
            } else if (billingResult.responseCode == -1) {
                Toast.makeText(activity, "Play Store service is not connected now - potentially transient state.", Toast.LENGTH_LONG).show();
            } else if (billingResult.responseCode == -3) {
                Toast.makeText(activity, "The request has reached the maximum timeout before Google Play responds.", Toast.LENGTH_LONG).show();
            } else if (billingResult.responseCode == 2) {
                Toast.makeText(activity, "Network connection is down", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Queries only subscription purchases. A successful answer clears the purchases list and feeds
     * the new list to onPurchasesUpdated, so the flags reflect just this query. Non-zero answers,
     * timeouts and scheduling failures all reach the listener and are dropped without any state
     * change.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final BillingClient client = billingClient;
                // The readiness and subscription-support checks are folded into one code, and the
                // query goes ahead only when that code is 0.
                int code = (!client.isReady()
                        ? BillingResponse.NOT_READY
                        : (client.supportsSubscriptions ? BillingResponse.OK : BillingResponse.SUBSCRIPTIONS_UNSUPPORTED)).responseCode;
                if (code == 0) {
                    PurchasesResponseListener listener = new PurchasesResponseListener() {
                        @Override
                        public void onPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            int resultCode = billingResult.responseCode;
                            if (resultCode == 0) {
                                BillingManager manager = BillingManager.this;
                                // A manager whose client was released by endConnection ignores
                                // late answers instead of recomputing state.
                                if (manager.billingClient != null && resultCode == 0) {
                                    manager.purchases.clear();
                                    manager.onPurchasesUpdated(billingResult, list);
                                }
                            }
                        }
                    };

                    if (!client.isReady()) {
                        BillingResult result = BillingResponse.NOT_READY;
                        listener.onPurchasesResponse(result, RegularImmutableList.EMPTY);
                    } else if (TextUtils.isEmpty("subs")) {
                        Logger.w("BillingClient", "Please provide a valid product type.");
                        BillingResult result = BillingResponse.INVALID_PRODUCT_TYPE;
                        listener.onPurchasesResponse(result, RegularImmutableList.EMPTY);
                    } else if (client.executeAsync(new ServiceCallable(client, "subs", listener, 1), 30000L, new TimeoutRunnable(listener, 0), client.getHandler()) == null) {
                        BillingResult errorResult = client.errorResult();
                        listener.onPurchasesResponse(errorResult, RegularImmutableList.EMPTY);
                    }
                }
            }
        });
    }

    /**
     * Asks for the product details the shop lists; the answer goes to listener.
     */
    public void queryProductDetails(final List<String> productIds, final ProductDetailsResponseListener listener) {
        // Like every request here, the product query waits for a successful connection when not
        // yet connected; on a failed setup the listener is never called.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                billingClient.queryProductDetailsAsync(productIds, listener);
            }
        });
    }

    /**
     * Connects the client to the Play Store billing service, or reports why it cannot. Whatever
     * the outcome, the state listener records the response code, and it runs the runnable only on
     * code 0.
     */
    public void startConnection(final Runnable runnable) {
        final BillingClient client = billingClient;
        BillingClientStateListener stateListener = new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // connected is set before the runnable runs, so requests started from inside the
                // runnable execute directly instead of reconnecting.
                if (result.responseCode == 0) {
                    BillingManager.this.connected = true;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                // responseCode is updated after the runnable returns, so the runnable still sees
                // the previous value.
                BillingManager.this.responseCode = result.responseCode;
            }
        };
        // A ready client reports OK at once without rebinding.
        if (client.isReady()) {
            Logger.d("BillingClient", "Service connection is valid. No need to re-initialize.");
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        } else if (client.connectionState == 1) {
            Logger.w("BillingClient", "Client is already in the process of connecting to billing service.");
            stateListener.onBillingSetupFinished(BillingResponse.CONNECTING);
        } else if (client.connectionState == 3) {
            Logger.w("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            stateListener.onBillingSetupFinished(BillingResponse.NOT_READY);
        } else {
            // The client is marked as connecting before binding, so a second call during the bind
            // takes the CONNECTING branch.
            client.connectionState = 1;
            BillingHelper helper = client.helper;
            IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
            UpdateReceiver receiverState = helper.receiverState;
            Context context = helper.context;
            // The registered flag keeps the purchases-updated receiver from being registered twice
            // across reconnects.
            if (!receiverState.registered) {
                context.registerReceiver(receiverState.owner.receiverState, intentFilter);
                receiverState.registered = true;
            }
            Logger.d("BillingClient", "Starting in-app billing setup.");
            // The new ServiceConnection carries the state listener, which is how a successful bind
            // later reports its setup result.
            client.serviceConnection = new ServiceConnection(client, stateListener);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");

            // Only the first resolved service is used, and only if it belongs to
            // com.android.vending and has a class name; anything else falls through to the
            // unavailable path.
            List<ResolveInfo> queryIntentServices = client.appContext.getPackageManager().queryIntentServices(intent, 0);
            if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String name = serviceInfo.name;
                    if ("com.android.vending".equals(packageName) && name != null) {
                        ComponentName componentName = new ComponentName(packageName, name);
                        // The bind uses an explicit component copied from the resolved service,
                        // with the library version added as an extra.
                        Intent bindIntent = new Intent(intent);
                        bindIntent.setComponent(componentName);
                        bindIntent.putExtra("playBillingLibraryVersion", client.playLibraryVersion);
                        // On a successful bind, the result arrives later through
                        // serviceConnection.
                        if (client.appContext.bindService(bindIntent, client.serviceConnection, Context.BIND_AUTO_CREATE)) {
                            Logger.d("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        Logger.w("BillingClient", "Connection to Billing service is blocked.");
                    } else {
                        Logger.w("BillingClient", "The device doesn't have valid Play Store.");
                    }
                }
            }
            // Every path that did not bind resets the state to 0, so a later startConnection can
            // try again, and BILLING_UNAVAILABLE is reported.
            client.connectionState = 0;
            Logger.d("BillingClient", "Billing service unavailable on device.");
            stateListener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
        }
    }

    /**
     * Returns the code from the latest setup attempt, or -1 if none has finished.
     */
    public int getResponseCode() {
        return this.responseCode;
    }

    /**
     * Declares no methods; the code relies on the concrete SubscriptionChecker.PurchaseListener
     * behind it.
     */
    public interface PurchaseListener {
    }
}
