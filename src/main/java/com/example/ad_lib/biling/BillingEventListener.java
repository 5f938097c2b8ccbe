package com.example.ad_lib.biling;

import com.example.ad_lib.biling.enums.ProductType;
import com.example.ad_lib.biling.models.BillingResponse;
import com.example.ad_lib.biling.models.ProductInfo;
import com.example.ad_lib.biling.models.PurchaseInfo;

import java.util.List;

/**
 * Events of a BillingConnector, all delivered on the main thread. Lists are never null.
 */
public interface BillingEventListener {

    /** Details of configured products, once per product type queried. */
    void onProductsFetched(List<ProductInfo> productDetails);

    /** Verified purchases already owned, once per product type queried (INAPP or SUBS). */
    void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchases);

    /** Verified purchases that a purchase flow just delivered, before they are consumed/acknowledged. */
    void onProductsPurchased(List<PurchaseInfo> purchases);

    /** A verified non-consumable or subscription purchase was acknowledged. */
    void onPurchaseAcknowledged(PurchaseInfo purchase);

    /** A verified consumable purchase was consumed. */
    void onPurchaseConsumed(PurchaseInfo purchase);

    /** Any failure. */
    void onBillingError(BillingConnector billingConnector, BillingResponse response);
}
