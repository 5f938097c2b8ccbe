/*
 * Wraps one BillingClient and turns its asynchronous callbacks into BillingEventListener events.
 * The setup, detail-query and purchase-query callbacks are moved to the main thread by onMain.
 * Each then compares the generation it captured with the current one, so answers from a released
 * or restarted connection are dropped. After setup, work runs in a fixed chain: an INAPP and a
 * SUBS detail query, a counter that waits for both, then two owned-purchase queries. Purchases
 * from a purchase flow and from the owned query share one verify-then-settle path. fetchedProducts
 * is the lookup that purchase flows and PurchaseInfo both read.
 */
package com.example.ad_lib.biling;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.example.ad_lib.biling.enums.ErrorType;
import com.example.ad_lib.biling.enums.ProductType;
import com.example.ad_lib.biling.enums.SkuProductType;
import com.example.ad_lib.biling.enums.SupportState;
import com.example.ad_lib.biling.models.BillingResponse;
import com.example.ad_lib.biling.models.ProductInfo;
import com.example.ad_lib.biling.models.PurchaseInfo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drives Google Play Billing for the configured consumable, non-consumable and subscription ids.
 *
 * <p>{@link #connect()} starts the billing connection; once it is set up the details of the configured
 * ids are fetched ({@link BillingEventListener#onProductsFetched}) and then the purchases already owned
 * ({@link BillingEventListener#onPurchasedProductsFetched}, once for INAPP and once for SUBS).
 * {@link #purchase} and {@link #subscribe} launch a purchase flow for a fetched product of a fitting
 * kind.
 *
 * <p>A purchase counts only when its signature verifies against the license key: a Base64 X.509 RSA
 * public key, SHA1withRSA over the purchase's original JSON. Nothing else lets a purchase through; with
 * an empty key no purchase verifies. A verified purchase is consumed (consumables, with autoConsume)
 * or acknowledged (otherwise, with autoAcknowledge).
 *
 * <p>Every failure is reported to {@link BillingEventListener#onBillingError}. Listener events are
 * delivered on the main thread.
 *
 * <p>The connector is the {@link PurchasesUpdatedListener} of its billing client: purchase flows answer
 * through {@link #onPurchasesUpdated}.
 */
public class BillingConnector implements PurchasesUpdatedListener {

    private static final String TAG = "BillingConnector";
    /**
     * Algorithm names handed to KeyFactory and Signature in verifySignature; the license key must
     * therefore be an RSA key in X.509 encoding.
     */
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Holds the application context when there is one, so a connector kept around does not hold on
     * to an Activity; the billing client is built from it.
     */
    private final Context context;
    private final String licenseKey;
    /**
     * Target of onMain's posts when a callback arrives off the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled only through replace, so empty and duplicate ids never get in; they decide which ids
     * are queried and how skuProductTypeOf classifies a product.
     */
    private final List<String> consumableIds = new ArrayList<>();
    private final List<String> nonConsumableIds = new ArrayList<>();
    private final List<String> subscriptionIds = new ArrayList<>();
    /**
     * Read each time settle or log runs, so turning them on affects only purchases settled and
     * messages written afterwards.
     */
    private volatile boolean shouldAutoAcknowledge;
    private volatile boolean shouldAutoConsume;
    private volatile boolean loggingEnabled;

    /**
     * Null until the first connect and again after release; methods copy it to a local before
     * checking it, so a release between the check and the call cannot null it under them.
     */
    private volatile BillingClient billingClient;
    /**
     * True from startConnection until setup fails, the service disconnects or release runs; it
     * stops connect from starting a second connection while one is live or pending.
     */
    private volatile boolean connectionStarted;
    /**
     * Set by release and cleared by connect; while it is true launchPurchaseFlow will not
     * reconnect on its own.
     */
    private volatile boolean released;
    /** Raised by each connect and release; answers of an older connection are dropped. */
    private volatile int generation;
    /**
     * Each delivery reads it once into a local, so the null check and the call see the same
     * listener.
     */
    private volatile BillingEventListener billingEventListener;
    /**
     * Product id to details, filled by the detail queries and cleared by release. Purchase flows
     * can only start for ids present here, and a PurchaseInfo gets its ProductInfo from it, null
     * when the id was not fetched.
     */
    private final Map<String, ProductInfo> fetchedProducts = new ConcurrentHashMap<>();
    /** Product detail queries still unanswered; purchases are queried when it reaches 0. */
    private int pendingDetailQueries;

    /**
     * @param licenseKey the app's Base64 X.509 RSA public key from Google Play; purchases are verified
     *                   against it (an empty key verifies none)
     */
    public BillingConnector(Context context, String licenseKey) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.licenseKey = licenseKey;
    }

    public BillingConnector setConsumableIds(List<String> ids) {
        // replace clears the list first, so each call overrides earlier ids rather than adding to
        // them; ids changed after the detail fetch still affect skuProductTypeOf at once but are
        // queried only on a later connection.
        replace(consumableIds, ids);
        return this;
    }

    public BillingConnector setNonConsumableIds(List<String> ids) {
        replace(nonConsumableIds, ids);
        return this;
    }

    public BillingConnector setSubscriptionIds(List<String> ids) {
        replace(subscriptionIds, ids);
        return this;
    }

    /** Acknowledge verified non-consumable and subscription purchases. */
    public BillingConnector autoAcknowledge() {
        // Checked in settle; without it verified non-consumables and subscriptions are reported
        // but left unacknowledged.
        shouldAutoAcknowledge = true;
        return this;
    }

    /** Consume verified consumable purchases. */
    public BillingConnector autoConsume() {
        // Without it a verified consumable is not consumed and falls to settle's acknowledge
        // branch instead, which acknowledges it if autoAcknowledge is set.
        shouldAutoConsume = true;
        return this;
    }

    public BillingConnector enableLogging() {
        // Gates both the debug messages and the warning written for every reported error.
        loggingEnabled = true;
        return this;
    }

    public void setBillingEventListener(BillingEventListener listener) {
        // May be replaced or cleared at any time; events raised while it is null are dropped, not
        // queued.
        billingEventListener = listener;
    }

    /** Starts the billing connection (again after a disconnect or {@link #release()}). */
    public BillingConnector connect() {
        // Cleared first so a connect after release builds a fresh client below and purchase flows
        // may reconnect again.
        released = false;
        if (billingClient == null) {
            // The client is reused across reconnects after a disconnect; only release drops it.
            // The connector is its purchases listener, so flow results arrive at
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        // A start already under way or connected means nothing to do; the generation stays
        // unchanged, so that connection's callbacks remain valid.
        if (connectionStarted) {
            return this;
        }
        connectionStarted = true;
        final BillingClient client = billingClient;
        // Bumping the generation invalidates callbacks of earlier connections. Example: connect
        // (gen 1), release (gen 2), connect (gen 3); a late setup answer tagged 1 returns early.
        final int gen = ++generation;
        log("Connecting to Google Play Billing");
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                onMain(() -> {
                    if (gen != generation) {
                        return;
                    }
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        log("Billing client connected");
                        // Starts the fetch chain with this client and generation, so each later
                        // step can still be dropped if a release happens mid-chain.
                        fetchProductDetails(client, gen);
                    } else {
                        // Cleared so the next connect, or a purchase attempt, starts a new
                        // connection.
                        connectionStarted = false;
                        reportError(ErrorType.BILLING_ERROR, billingResult.getResponseCode(),
                                "Billing setup failed: " + billingResult.getDebugMessage());
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                onMain(() -> {
                    if (gen != generation) {
                        return;
                    }
                    // Cleared so connect, or launchPurchaseFlow on its own, can start the same
                    // client again.
                    connectionStarted = false;
                    reportError(ErrorType.CLIENT_DISCONNECTED, BillingResponseCode.SERVICE_DISCONNECTED,
                            "Billing service disconnected");
                });
            }
        });
        return this;
    }

    /** Buys a fetched consumable or non-consumable product. */
    public void purchase(Activity activity, String productId) {
        // Accepts CONSUMABLE and NON_CONSUMABLE products; a subscription id is rejected in
        // launchPurchaseFlow.
        launchPurchaseFlow(activity, productId, false);
    }

    /** Buys a fetched subscription (or non-consumable) product. */
    public void subscribe(Activity activity, String productId) {
        // Accepts SUBSCRIPTION and NON_CONSUMABLE products; a consumable id is rejected in
        // launchPurchaseFlow.
        launchPurchaseFlow(activity, productId, true);
    }

    /** Ends the billing connection; {@link #connect()} may start it again. */
    public void release() {
        // Marks released and bumps the generation before ending the connection, so callbacks still
        // in flight see a stale generation and return early.
        released = true;
        generation++;
        BillingClient client = billingClient;
        billingClient = null;
        connectionStarted = false;
        // After a new connect, purchases of any id fail with PRODUCT_NOT_EXIST until the new
        // connection has fetched details again.
        fetchedProducts.clear();
        if (client != null) {
            log("Releasing the billing client");
            client.endConnection();
        }
    }

    /** Whether Google Play supports product details; DISCONNECTED when not connected. */
    public SupportState isSupportProductDetail() {
        // A null or not-ready client is answered as DISCONNECTED without asking Google Play.
        BillingClient client = billingClient;
        if (client == null || !client.isReady()) {
            return SupportState.DISCONNECTED;
        }
        int code = client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode();
        // OK maps to SUPPORTED and SERVICE_DISCONNECTED to DISCONNECTED; every other code, such as
        // FEATURE_NOT_SUPPORTED, is NOT_SUPPORTED.
        switch (code) {
            case BillingResponseCode.OK:
                return SupportState.SUPPORTED;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return SupportState.DISCONNECTED;
            default:
                log("Product details not supported, response code " + code);
                return SupportState.NOT_SUPPORTED;
        }
    }

    /**
     * Answer of a purchase flow (called by the billing client). Each purchase is verified against the
     * license key before anything is done with it.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        // The billing client may call this off the main thread; handling is moved there so
        // listener calls and settle run in order with the other callbacks.
        onMain(() -> handlePurchasesUpdated(billingResult, purchases));
    }

    // ---------------------------------------------------------------------------------------------

    private void handlePurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK code such as USER_CANCELED is only reported, mapped through errorTypeOf; no
        // purchase is looked at.
        int code = billingResult.getResponseCode();
        if (code != BillingResponseCode.OK) {
            reportError(errorTypeOf(code), code, billingResult.getDebugMessage());
            return;
        }
        // An OK answer that carries no purchase is still reported as a failure.
        if (purchases == null || purchases.isEmpty()) {
            reportError(ErrorType.ERROR, BillingResponseCode.ERROR, "The purchase flow returned no purchase");
            return;
        }
        List<PurchaseInfo> bought = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase == null) {
                continue;
            }
            // fromFlow is true so a pending purchase is reported as a warning; no type is known
            // here, so the product is classified by id.
            PurchaseInfo info = verifiedPurchaseInfo(purchase, null, true);
            if (info != null) {
                bought.add(info);
            }
        }
        // When every purchase failed, each failure was already reported, so no purchased event is
        // raised.
        if (bought.isEmpty()) {
            return;
        }
        BillingEventListener listener = billingEventListener;
        if (listener != null) {
            // The listener hears of the purchases before settle starts consuming or acknowledging
            // them, and gets its own read-only copy of the list.
            listener.onProductsPurchased(Collections.unmodifiableList(new ArrayList<>(bought)));
        }
        for (PurchaseInfo info : bought) {
            settle(info);
        }
    }

    private void launchPurchaseFlow(final Activity activity, final String productId, final boolean subscribe) {
        // Runs on the main thread so the readiness check, the product lookup and the launch all
        // see one consistent state.
        onMain(() -> {
            BillingClient client = billingClient;
            if (client == null || !client.isReady()) {
                reportError(ErrorType.CLIENT_NOT_READY, BillingResponseCode.SERVICE_DISCONNECTED,
                        "Billing client is not ready");
                // Reconnects only when a client exists, was not released and no start is under
                // way, as after a failed setup or a disconnect; the purchase itself is not retried
                // and must be asked for again.
                if (client != null && !released && !connectionStarted) {
                    connect();
                }
                return;
            }
            // A null id is answered here because ConcurrentHashMap rejects null keys on get.
            ProductInfo info = productId == null ? null : fetchedProducts.get(productId);
            if (info == null) {
                reportError(ErrorType.PRODUCT_NOT_EXIST, BillingResponseCode.ITEM_UNAVAILABLE,
                        "Unknown product id: " + productId);
                return;
            }
            SkuProductType type = info.getSkuProductType();
            // With subscribe true, SUBSCRIPTION and NON_CONSUMABLE fit; with false, CONSUMABLE and
            // NON_CONSUMABLE fit. Example: purchase on a subscription id is rejected with
            // DEVELOPER_ERROR.
            boolean fits = subscribe ? type != SkuProductType.CONSUMABLE : type != SkuProductType.SUBSCRIPTION;
            if (!fits) {
                reportError(ErrorType.PRODUCT_NOT_EXIST, BillingResponseCode.DEVELOPER_ERROR,
                        "Product " + productId + " is " + type + ", not bought with "
                                + (subscribe ? "subscribe" : "purchase"));
                return;
            }
            BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(info.getProductDetails());
            if (type == SkuProductType.SUBSCRIPTION) {
                // A subscription flow needs an offer token; the first offer listed in the details
                // is used.
                List<ProductDetails.SubscriptionOfferDetails> offers = info.getSubscriptionOfferDetails();
                if (offers == null) {
                    reportError(ErrorType.ITEM_UNAVAILABLE, BillingResponseCode.ITEM_UNAVAILABLE,
                            "Subscription " + productId + " has no offer");
                    return;
                }
                params.setOfferToken(offers.get(0).getOfferToken());
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(params.build()))
                    .build();
            log("Launching the purchase flow for " + productId);
            // Only a failure to launch is reported here; the flow's outcome arrives later through
            // onPurchasesUpdated.
            BillingResult result = client.launchBillingFlow(activity, flowParams);
            int code = result.getResponseCode();
            if (code != BillingResponseCode.OK) {
                reportError(errorTypeOf(code), code, result.getDebugMessage());
            }
        });
    }

    /**
     * Consumables and non-consumables share one INAPP query and subscriptions get a SUBS query, so
     * at most two queries run.
     */
    private void fetchProductDetails(BillingClient client, int gen) {
        List<QueryProductDetailsParams.Product> inApp = new ArrayList<>();
        addProducts(inApp, consumableIds, BillingClient.ProductType.INAPP);
        addProducts(inApp, nonConsumableIds, BillingClient.ProductType.INAPP);
        List<QueryProductDetailsParams.Product> subs = new ArrayList<>();
        addProducts(subs, subscriptionIds, BillingClient.ProductType.SUBS);

        // Set before either query starts, so a first answer cannot reach zero early. Example: both
        // lists non-empty gives 2, and only the second answer starts the owned-purchase fetch.
        pendingDetailQueries = (inApp.isEmpty() ? 0 : 1) + (subs.isEmpty() ? 0 : 1);
        if (pendingDetailQueries == 0) {
            log("No product ids configured");
            // With no ids configured the chain skips straight to owned purchases.
            fetchPurchasedProducts(client, gen);
            return;
        }
        if (!inApp.isEmpty()) {
            queryProductDetails(client, gen, inApp);
        }
        if (!subs.isEmpty()) {
            queryProductDetails(client, gen, subs);
        }
    }

    private void queryProductDetails(final BillingClient client, final int gen,
                                     final List<QueryProductDetailsParams.Product> products) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        client.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> onMain(() -> {
            // A stale answer returns before the counter is touched, so that generation's chain
            // stops here.
            if (gen != generation) {
                return;
            }
            int code = billingResult.getResponseCode();
            if (code == BillingResponseCode.OK) {
                List<ProductInfo> fetched = new ArrayList<>();
                if (productDetailsList != null) {
                    for (ProductDetails details : productDetailsList) {
                        // Entries without a product id are skipped because the id is the map key.
                        if (details == null || details.getProductId() == null) {
                            continue;
                        }
                        ProductInfo info = new ProductInfo(
                                skuProductTypeOf(details.getProductId(), details.getProductType()), details);
                        // Replaces any earlier entry for the same id, as after a reconnect fetches
                        // it again.
                        fetchedProducts.put(info.getProduct(), info);
                        fetched.add(info);
                    }
                }
                log("Fetched " + fetched.size() + " of " + products.size() + " products");
                BillingEventListener listener = billingEventListener;
                if (listener != null) {
                    // Only this query's products are passed, so the listener is called once per
                    // query rather than once with everything.
                    listener.onProductsFetched(Collections.unmodifiableList(fetched));
                }
            } else {
                // A failed query is reported but still counts down below, so owned purchases are
                // fetched even when details could not be.
                reportError(ErrorType.BILLING_ERROR, code,
                        "Fetching product details failed: " + billingResult.getDebugMessage());
            }
            pendingDetailQueries--;
            if (pendingDetailQueries == 0) {
                fetchPurchasedProducts(client, gen);
            }
        }));
    }

    private void fetchPurchasedProducts(BillingClient client, int gen) {
        // Two independent queries; their answers may come in either order, and each raises its own
        // onPurchasedProductsFetched.
        queryPurchases(client, gen, BillingClient.ProductType.INAPP, ProductType.INAPP);
        queryPurchases(client, gen, BillingClient.ProductType.SUBS, ProductType.SUBS);
    }

    private void queryPurchases(final BillingClient client, final int gen, String billingType,
                                final ProductType productType) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(billingType).build();
        client.queryPurchasesAsync(params, (billingResult, purchases) -> onMain(() -> {
            if (gen != generation) {
                return;
            }
            int code = billingResult.getResponseCode();
            // On failure nothing of this product type is reported as owned or settled.
            if (code != BillingResponseCode.OK) {
                reportError(ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR, code,
                        "Fetching purchased " + productType + " products failed: " + billingResult.getDebugMessage());
                return;
            }
            boolean subs = productType == ProductType.SUBS;
            List<PurchaseInfo> owned = new ArrayList<>();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase == null) {
                        continue;
                    }
                    // Purchases from the SUBS query are typed SUBSCRIPTION directly, INAPP ones by
                    // id; fromFlow is false, so pending ones are only logged.
                    PurchaseInfo info = verifiedPurchaseInfo(purchase,
                            subs ? SkuProductType.SUBSCRIPTION : null, false);
                    if (info != null) {
                        owned.add(info);
                    }
                }
            }
            log("Owned " + productType + " purchases: " + owned.size());
            BillingEventListener listener = billingEventListener;
            if (listener != null) {
                listener.onPurchasedProductsFetched(productType, Collections.unmodifiableList(new ArrayList<>(owned)));
            }
            // Purchases bought earlier but not yet consumed/acknowledged are settled now.
            for (PurchaseInfo info : owned) {
                settle(info);
            }
        }));
    }

    /**
     * The purchase as a PurchaseInfo if its signature verifies and it is purchased; otherwise null,
     * after reporting why (a pending purchase is reported only when it comes from a purchase flow).
     */
    private PurchaseInfo verifiedPurchaseInfo(Purchase purchase, SkuProductType knownType, boolean fromFlow) {
        // Only the first product of a purchase is used as its id; a purchase naming several
        // products is treated as that one.
        List<String> products = purchase.getProducts();
        String product = products == null || products.isEmpty() ? null : products.get(0);
        // The signature is checked before anything else, so an unverified purchase is never
        // classified, reported as owned or settled.
        if (!isSignatureValid(purchase)) {
            reportError(ErrorType.ERROR, BillingResponseCode.ERROR,
                    "Purchase of " + product + " failed signature verification");
            return null;
        }
        if (product == null) {
            reportError(ErrorType.ERROR, BillingResponseCode.ERROR, "Purchase names no product");
            return null;
        }
        SkuProductType type = knownType != null ? knownType : skuProductTypeOf(product, null);
        int state = purchase.getPurchaseState();
        if (state == Purchase.PurchaseState.PENDING) {
            if (fromFlow) {
                // The warning kind follows whether the purchase would be consumed or acknowledged
                // once paid; the code stays OK because the flow itself succeeded.
                reportError(type == SkuProductType.CONSUMABLE ? ErrorType.CONSUME_WARNING : ErrorType.ACKNOWLEDGE_WARNING,
                        BillingResponseCode.OK, "Purchase of " + product + " is pending; it is handled once paid");
            } else {
                log("Purchase of " + product + " is pending");
            }
            return null;
        }
        // Any state other than PENDING and PURCHASED, such as UNSPECIFIED_STATE, is reported as an
        // error.
        if (state != Purchase.PurchaseState.PURCHASED) {
            reportError(ErrorType.ERROR, BillingResponseCode.ERROR,
                    "Purchase of " + product + " is not in the purchased state (" + state + ")");
            return null;
        }
        // The details may be null when the id was never fetched; the acknowledged flag comes from
        // Google Play's purchase.
        return new PurchaseInfo(type, product, purchase, fetchedProducts.get(product), purchase.isAcknowledged());
    }

    /** Consumes or acknowledges a verified purchase as its kind asks. */
    private void settle(PurchaseInfo info) {
        // A consumable with autoConsume is consumed. Otherwise an unacknowledged purchase is
        // acknowledged if autoAcknowledge is set, consumables without autoConsume included.
        // Already acknowledged ones are left alone, so owned purchases fetched again on reconnect
        // are not acknowledged twice.
        if (info.getSkuProductType() == SkuProductType.CONSUMABLE && shouldAutoConsume) {
            consume(info);
        } else if (!info.isAcknowledged() && shouldAutoAcknowledge) {
            acknowledge(info);
        }
    }

    private void consume(final PurchaseInfo info) {
        // Uses the current client rather than the one the purchase arrived on; when it is gone or
        // not ready, a CONSUME_ERROR is reported and nothing is retried.
        BillingClient client = billingClient;
        if (client == null || !client.isReady()) {
            reportError(ErrorType.CONSUME_ERROR, BillingResponseCode.SERVICE_DISCONNECTED,
                    "Cannot consume " + info.getProduct() + ": billing client is not ready");
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(info.getPurchaseToken()).build();
        // Consumes by purchase token; on success the listener gets the same info that was settled.
        client.consumeAsync(params, (billingResult, purchaseToken) -> onMain(() -> {
            int code = billingResult.getResponseCode();
            if (code == BillingResponseCode.OK) {
                log("Consumed " + info.getProduct());
                BillingEventListener listener = billingEventListener;
                if (listener != null) {
                    listener.onPurchaseConsumed(info);
                }
            } else {
                reportError(ErrorType.CONSUME_ERROR, code,
                        "Consuming " + info.getProduct() + " failed: " + billingResult.getDebugMessage());
            }
        }));
    }

    private void acknowledge(final PurchaseInfo info) {
        BillingClient client = billingClient;
        if (client == null || !client.isReady()) {
            reportError(ErrorType.ACKNOWLEDGE_ERROR, BillingResponseCode.SERVICE_DISCONNECTED,
                    "Cannot acknowledge " + info.getProduct() + ": billing client is not ready");
            return;
        }
        AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(info.getPurchaseToken()).build();
        // On success the listener receives info.asAcknowledged() rather than info, whose
        // acknowledged flag was false when settle chose this path.
        client.acknowledgePurchase(params, billingResult -> onMain(() -> {
            int code = billingResult.getResponseCode();
            if (code == BillingResponseCode.OK) {
                log("Acknowledged " + info.getProduct());
                BillingEventListener listener = billingEventListener;
                if (listener != null) {
                    listener.onPurchaseAcknowledged(info.asAcknowledged());
                }
            } else {
                reportError(ErrorType.ACKNOWLEDGE_ERROR, code,
                        "Acknowledging " + info.getProduct() + " failed: " + billingResult.getDebugMessage());
            }
        }));
    }

    private boolean isSignatureValid(Purchase purchase) {
        // The signature covers the exact original JSON string that Google Play returned, so that
        // string is verified as is.
        boolean valid = verifySignature(licenseKey, purchase.getOriginalJson(), purchase.getSignature());
        if (!valid) {
            // The log names an empty license key as the likely cause when there is one.
            log("Signature verification failed"
                    + (isEmpty(licenseKey) ? " (no license key is set)" : ""));
        }
        return valid;
    }

    /**
     * True only when {@code signature} (Base64) is a valid SHA1withRSA signature of {@code signedData}
     * under {@code base64PublicKey} (Base64 X.509 RSA public key). Any missing input or error is false.
     */
    static boolean verifySignature(String base64PublicKey, String signedData, String signature) {
        // A missing key, data or signature fails before any crypto work is done.
        if (isEmpty(base64PublicKey) || isEmpty(signedData) || isEmpty(signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance(KEY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            // The signed data is the UTF-8 bytes of the JSON; any other encoding would change the
            // bytes and fail verification.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signatureBytes);
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    /** Maps a billing response code to the ErrorType reported for it. */
    static ErrorType errorTypeOf(int responseCode) {
        // SERVICE_TIMEOUT joins SERVICE_UNAVAILABLE and FEATURE_NOT_SUPPORTED joins
        // BILLING_UNAVAILABLE; ERROR and any code not listed become ERROR.
        switch (responseCode) {
            case BillingResponseCode.USER_CANCELED:
                return ErrorType.USER_CANCELED;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.SERVICE_TIMEOUT:
                return ErrorType.SERVICE_UNAVAILABLE;
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return ErrorType.BILLING_UNAVAILABLE;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return ErrorType.ITEM_UNAVAILABLE;
            case BillingResponseCode.DEVELOPER_ERROR:
                return ErrorType.DEVELOPER_ERROR;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return ErrorType.ITEM_ALREADY_OWNED;
            case BillingResponseCode.ITEM_NOT_OWNED:
                return ErrorType.ITEM_NOT_OWNED;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return ErrorType.CLIENT_DISCONNECTED;
            case BillingResponseCode.ERROR:
            default:
                return ErrorType.ERROR;
        }
    }

    private SkuProductType skuProductTypeOf(String productId, String billingProductType) {
        // Subscription is checked first: a SUBS product type or an id in subscriptionIds. Then
        // consumableIds; anything else, including ids in no list, is NON_CONSUMABLE. Example: an
        // INAPP id listed nowhere can be bought with purchase and is acknowledged, not consumed.
        if (BillingClient.ProductType.SUBS.equals(billingProductType) || subscriptionIds.contains(productId)) {
            return SkuProductType.SUBSCRIPTION;
        }
        if (consumableIds.contains(productId)) {
            return SkuProductType.CONSUMABLE;
        }
        return SkuProductType.NON_CONSUMABLE;
    }

    private void reportError(final ErrorType errorType, final int responseCode, final String debugMessage) {
        // Built and logged on the calling thread; only the listener call is moved to the main
        // thread.
        final BillingResponse response = new BillingResponse(errorType, responseCode, debugMessage);
        if (loggingEnabled) {
            Log.w(TAG, "Billing error: " + response);
        }
        onMain(() -> {
            BillingEventListener listener = billingEventListener;
            if (listener != null) {
                // The connector is passed along so one listener can tell several connectors apart.
                listener.onBillingError(BillingConnector.this, response);
            }
        });
    }

    private void onMain(Runnable runnable) {
        // Already on the main thread it runs inline, keeping its order with the caller; otherwise
        // it is posted and runs after work already queued there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void log(String message) {
        if (loggingEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * Each id becomes one Product of the given type; nothing is filtered here, since replace
     * already dropped empty and duplicate ids.
     */
    private static void addProducts(List<QueryProductDetailsParams.Product> out, List<String> ids, String type) {
        for (String id : ids) {
            out.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
    }

    /**
     * The list is cleared even when ids is null, so null empties it. Example: [a, "", a, b]
     * becomes [a, b], keeping the first occurrence in order.
     */
    private static void replace(List<String> target, List<String> ids) {
        target.clear();
        if (ids != null) {
            for (String id : ids) {
                if (!isEmpty(id) && !target.contains(id)) {
                    target.add(id);
                }
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
