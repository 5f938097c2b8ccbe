package com.example.ad_lib.biling.models;

import com.android.billingclient.api.Purchase;
import com.example.ad_lib.biling.enums.SkuProductType;

/**
 * A purchase whose signature has been verified against the license key. Only BillingConnector makes
 * these.
 */
public final class PurchaseInfo {

    private final SkuProductType skuProductType;
    private final String product;
    private final Purchase purchase;
    private final ProductInfo productInfo;
    private final boolean acknowledged;

    /**
     * @param product      the product this purchase is for (the first of the purchase's products)
     * @param productInfo  the fetched details of that product, or null when they were not fetched
     * @param acknowledged whether Google Play holds the purchase acknowledged
     */
    public PurchaseInfo(SkuProductType skuProductType, String product, Purchase purchase,
                        ProductInfo productInfo, boolean acknowledged) {
        this.skuProductType = skuProductType;
        this.product = product;
        this.purchase = purchase;
        this.productInfo = productInfo;
        this.acknowledged = acknowledged;
    }

    /** The same purchase, now acknowledged. */
    public PurchaseInfo asAcknowledged() {
        return new PurchaseInfo(skuProductType, product, purchase, productInfo, true);
    }

    public String getProduct() {
        return product;
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    /** Whether Google Play holds the purchase acknowledged. */
    public boolean isAcknowledged() {
        return acknowledged;
    }

    public int getQuantity() {
        return purchase.getQuantity();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    /** Details of the product bought (its offer prices in micros with their currency); may be null. */
    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{product=" + product + ", skuProductType=" + skuProductType
                + ", acknowledged=" + acknowledged + ", quantity=" + getQuantity() + "}";
    }
}
