/*
 * Checks that turning off isNeedPurchase before the game starts makes both a one-time purchase and
 * a subscription fail with 999999 and PRODUCT_NOT_EXIST.
 */
package com.example.ad_lib.biling

import com.example.ad_lib.Game
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BillingNotNeededTest {
    @Test
    fun withIsNeedPurchaseFalsePurchaseAndSubscribeFailAt999999() {
        WCommercialSDK.mApplication = RuntimeEnvironment.getApplication()
        WCommercialSDK.getSdkConfig()!!.gpConfig.isNeedPurchase = false
        val game = Game().start()

        WCommercialSDK.purchase(game.activity, "com.example.ad_lib.coins_100")
        WCommercialSDK.subscribe(game.activity, "com.example.ad_lib.vip_monthly")
        game.idle()
        // Both requests report through the same purchase-fail callback, so the subscription also
        // shows as onPurchaseFail.
        assertEquals(List(2) { "onPurchaseFail:999999:PRODUCT_NOT_EXIST" }, game.events.toList())
    }
}
