/*
 * Checks that a null gpConfig in the SDK config does not stop the game from starting, and that a
 * purchase then fails with code 999999 and PRODUCT_NOT_EXIST.
 */
package com.example.ad_lib.biling

import com.example.ad_lib.Game
import com.example.ad_lib.bean.SDKConfig
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BillingNoConfigTest {
    @Test
    fun aConfigWithoutGpConfigStillInitsAndPurchaseFailsAt999999() {
        WCommercialSDK.mApplication = RuntimeEnvironment.getApplication()
        // As Gson leaves it when sdk_config.json has no "gpConfig".
        SDKConfig::class.java.getDeclaredField("gpConfig").apply { isAccessible = true }
            .set(WCommercialSDK.getSdkConfig(), null)
        val game = Game().start()

        WCommercialSDK.purchase(game.activity, "com.example.ad_lib.coins_100")
        game.idle()
        assertEquals(listOf("onPurchaseFail:999999:PRODUCT_NOT_EXIST"), game.events.toList())
    }
}
