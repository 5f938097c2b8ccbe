package com.example.ad_lib.biling.models;

import com.android.billingclient.api.ProductDetails;
import com.example.ad_lib.biling.enums.SkuProductType;

import java.util.List;

/**
 * A product fetched from Google Play, with the kind it was configured as.
 */
public final class ProductInfo {

    private final SkuProductType skuProductType;
    private final ProductDetails productDetails;

    public ProductInfo(SkuProductType skuProductType, ProductDetails productDetails) {
        this.skuProductType = skuProductType;
        this.productDetails = productDetails;
    }

    /** The product id. */
    public String getProduct() {
        return productDetails.getProductId();
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    public String getTitle() {
        return productDetails.getTitle();
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    /** The one-time offer (price in micros and its currency); null for a subscription. */
    public ProductDetails.OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return productDetails.getOneTimePurchaseOfferDetails();
    }

    /**
     * The subscription offers, each with its pricing phases (price in micros and currency); null for
     * an in-app product, and null rather than empty when there is no offer, so that callers reading
     * the first offer through safe calls get null instead of an exception.
     */
    public List<ProductDetails.SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        return offers == null || offers.isEmpty() ? null : offers;
    }

    @Override
    public String toString() {
        return "ProductInfo{product=" + getProduct() + ", skuProductType=" + skuProductType + "}";
    }
}
