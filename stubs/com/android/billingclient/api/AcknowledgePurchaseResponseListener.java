// Stand-in for Google Play Billing (com.android.billingclient.api): it answers unpaid.
// Only the members that ad_lib's BillingConnector calls are here; no purchase is ever made by it.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
