// Stand-in for Google Play Billing (com.android.billingclient.api): it answers unpaid.
// Only the members that ad_lib's BillingConnector calls are here; no purchase is ever made by it.
// It connects, answers product queries with made-up details for the ids asked, owns no purchase,
// consumes and acknowledges with OK, and ends every purchase flow with USER_CANCELED and no purchase.
// Every answer is posted to the main thread after the call has returned. There is no paid switch.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Play Billing, which answers SERVICE_DISCONNECTED when not connected, nothing here checks
 * isReady before a query, consume, acknowledge or purchase flow.
 */
public final class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String PRODUCT_DETAILS = "product_details";
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always succeeds and isReady turns true at once, unlike Play Billing, which binds to
     * the Play service first and may report failure.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        final BillingResult ok = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onBillingSetupFinished(ok));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "stand-in: not connected");
        }
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Every id asked for gets made-up details, where Play Billing leaves out ids that do not
     * exist.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList()) {
            details.add(ProductDetails.madeUp(product.productId(), product.productType()));
        }
        final BillingResult ok = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onProductDetailsResponse(ok, Collections.unmodifiableList(details)));
    }

    /** Owns nothing: always an empty list. */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult ok = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onQueryPurchasesResponse(ok, Collections.<Purchase>emptyList()));
    }

    /** The flow "opens" (OK), then ends unpaid: USER_CANCELED, no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productDetailsParamsList().isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "stand-in: no product to buy");
        }
        final BillingResult canceled =
                result(BillingResponseCode.USER_CANCELED, "stand-in: unpaid, the purchase flow ends without a purchase");
        mainHandler.post(() -> {
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(canceled, null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken();
        final BillingResult ok = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onConsumeResponse(ok, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        final BillingResult ok = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(ok));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This build checks nothing, while Play Billing's throws IllegalArgumentException without
         * a context, a purchases listener or a call to enablePendingPurchases, which does nothing
         * here.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
