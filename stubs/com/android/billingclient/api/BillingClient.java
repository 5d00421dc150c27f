/*
 * Stand-in for Play Billing (com.android.billingclient:billing). The library is not served from
 * Maven Central, and BillingManager inlines its internals, so only the members that code uses are
 * written here. No Play Store is reachable here: nothing in these stand-ins grants a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billingclient.BillingResponse;
import billingclient.ServiceConnection;

import helper.BillingHelper;
import internal.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The client's state. BillingManager holds the connection logic itself; connectionState is 0 idle,
 * 1 connecting, 2 connected, 3 closed. Nothing here sets state 2, so the client is never ready.
 */
public final class BillingClient {
    public final PurchasesUpdatedListener listener;
    public final Context appContext;
    public final BillingHelper helper;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final String playLibraryVersion = "6.0.1";
    public final boolean pendingPurchases;
    public ServiceConnection serviceConnection;
    public Object service;
    public ExecutorService executorService;
    public int connectionState;
    // What the connected service supports; no service connects here, so all stay false.
    public boolean supportsSubscriptions, supportsExtraParams, supportsMultiItem, supportsProductDetails,
            supportsOfferTokens, supportsPriceChange, supportsPendingFlag, alternativeBilling;

    public BillingClient(boolean enablePendingPurchases, Activity activity, PurchasesUpdatedListener listener) {
        this.pendingPurchases = enablePendingPurchases;
        this.appContext = activity.getApplicationContext();
        this.listener = listener;
        this.helper = new BillingHelper(appContext);
    }

    public boolean isReady() {
        return connectionState == 2 && service != null;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Reports a purchase-flow result with no purchases, on the main thread.
     */
    public void notifyResult(final BillingResult result) {
        handler.post(() -> listener.onPurchasesUpdated(result, null));
    }

    /**
     * Runs the request in the background; if it is not done after timeoutMs it is cancelled and
     * onTimeout runs on timeoutHandler. Returns null if the request could not be started.
     */
    public Future executeAsync(Callable callable, long timeoutMs, final Runnable onTimeout, Handler timeoutHandler) {
        try {
            if (executorService == null) {
                executorService = Executors.newFixedThreadPool(Logger.PROCESSOR_COUNT);
            }
            final Future future = executorService.submit(callable);
            timeoutHandler.postDelayed(() -> {
                if (!future.isDone()) {
                    future.cancel(true);
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }, timeoutMs);
            return future;
        } catch (Exception e) {
            Logger.e("BillingClient", "The request could not be started.", e);
            return null;
        }
    }

    /**
     * The result for a request that could not be started.
     */
    public BillingResult errorResult() {
        return connectionState == 0 || connectionState == 3 ? BillingResponse.NOT_READY : BillingResponse.ERROR;
    }

    /**
     * There is no store to ask here, so the answer never has products: NOT_READY before setup,
     * BILLING_UNAVAILABLE otherwise. It arrives on the main thread.
     */
    public void queryProductDetailsAsync(List<String> productIds, final ProductDetailsResponseListener listener) {
        final BillingResult result = isReady() ? BillingResponse.BILLING_UNAVAILABLE : BillingResponse.NOT_READY;
        handler.post(() -> listener.onProductDetailsResponse(result, new ArrayList<ProductDetails>()));
    }
}
