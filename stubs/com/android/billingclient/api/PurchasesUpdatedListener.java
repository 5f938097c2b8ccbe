// Stand-in for Google Play Billing (com.android.billingclient.api): it answers unpaid.
// Only the members that ad_lib's BillingConnector calls are here; no purchase is ever made by it.
// The listener given to BillingClient.Builder.setListener is the only way a purchase comes back from a
// purchase flow; the stand-in itself only ever hands it USER_CANCELED with no purchase. A test that
// wants a "paid" answer calls the listener it passed in, with a Purchase it builds itself.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
