/*
 * After init, the SDK holds a config, the analytics client instance exists, and an SDK_Init event
 * is among the analytics events the game records.
 */
package com.example.ad_lib.sdk

import com.example.ad_lib.Game
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitTest {
    @Test
    fun initReadsShippedConfigStartsAnalyticsAndSendsItsInitEvent() {
        val game = Game().init()
        assertNotNull(WCommercialSDK.getSdkConfig())
        assertNotNull(ThinkingAnalyticsSDKUtils.getInstance())
        assertNotNull(game.analyticsEvent("SDK_Init"))
    }
}
