// Stand-in for Google Play Billing (com.android.billingclient.api): it answers unpaid.
// Only the members that ad_lib's BillingConnector calls are here; no purchase is ever made by it.
// The stand-in never makes a Purchase. A test may build one with the public constructor from a JSON
// text and a signature; the stand-in reads these keys of the JSON: "productId" (or a "productIds"
// array), "purchaseToken", "purchaseState" (a Purchase.PurchaseState value; PURCHASED when absent),
// "acknowledged" (false when absent) and "quantity" (1 when absent). Nothing here checks the
// signature: that is the caller's work.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Purchase {

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.optString(i, null);
                if (id != null) {
                    products.add(id);
                }
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return Collections.unmodifiableList(products);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", "");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    public int getQuantity() {
        return json.optInt("quantity", 1);
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
