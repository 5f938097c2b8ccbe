/*
 * Drives billing through the game. Unpaid purchase and subscribe flows end in USER_CANCELED
 * failures with an analytics record. A purchase update reported as paid but stopped at the
 * signature check leaves nothing owned. The update goes straight to BillingManager's private
 * billingConnector, reached by reflection.
 */
package com.example.ad_lib.biling

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.example.ad_lib.Game
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val coins = "com.example.ad_lib.coins_100"
    private val removeAds = "com.example.ad_lib.remove_ads"
    private val vip = "com.example.ad_lib.vip_monthly"

    @Test
    fun unpaidFlowsFailWithTheirErrorTypeAndAPaidAnswerStaysBehindTheSignatureCheck() {
        val game = Game().start()
        // The set comparison requires exactly the three ids above, in any order.
        assertEquals(setOf(coins, removeAds, vip), WCommercialSDK.getProductList().map { it.product }.toSet())
        assertFalse(WCommercialSDK.isNonConsumablePurchased(removeAds))

        WCommercialSDK.purchase(game.activity, coins)
        game.idle()
        WCommercialSDK.subscribe(game.activity, vip)
        game.idle()
        // Code 1 is BillingResponseCode.USER_CANCELED in the Play Billing library, and the filter
        // keeps only purchase callbacks.
        assertEquals(List(2) { "onPurchaseFail:1:USER_CANCELED" }, game.events.filter { it.startsWith("onPurchase") })
        val failed = game.analyticsEvent("Billing_purchase_failed")!!.getJSONObject("properties")
        assertEquals("USER_CANCELED", failed.getString("w_error_type"))

        // Google Play answers "paid": the connector is the billing client's PurchasesUpdatedListener.
        game.events.clear()
        val connector = BillingManager::class.java.getDeclaredField("billingConnector")
            .apply { isAccessible = true }.get(null) as BillingConnector
        // A purchaseState of 1 marks the purchase as purchased in Play Billing's purchase JSON.
        val json = """{"productId":"$removeAds","purchaseToken":"token-1","purchaseState":1}"""
        connector.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
            listOf(Purchase(json, "c2lnbmF0dXJl"))
        )
        game.idle()
        // Code 6 is BillingResponseCode.ERROR: the paid answer fails because its signature is not
        // accepted.
        assertEquals(listOf("onPurchaseFail:6:ERROR"), game.events.filter { it.startsWith("onPurchase") })
        assertFalse(WCommercialSDK.isNonConsumablePurchased(removeAds))
        // Nothing is recorded, so the non-consumable stays unowned and the purchase info list
        // stays empty.
        assertTrue(WCommercialSDK.getPurchaseInfoList().isEmpty())
    }
}
