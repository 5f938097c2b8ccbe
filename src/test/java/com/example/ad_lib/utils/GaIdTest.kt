/*
 * Checks that after init getGaId returns the id AdvertisingIdClient reports, and that analytics
 * events then carry it as #account_id.
 */
package com.example.ad_lib.utils

import com.example.ad_lib.Game
import com.example.ad_lib.sdk.StatisticsUtils
import com.example.ad_lib.sdk.WCommercialSDK
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GaIdTest {
    @Test
    fun afterInitGetGaIdReturnsTheAdvertisingIdAndAnalyticsLogsInWithIt() {
        val game = Game().init()
        val advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).id
        // The fetch, then the analytics login, run on an IO coroutine.
        repeat(250) { if (WCommercialSDK.getGaId().isEmpty()) Thread.sleep(20) }
        assertEquals(advertisingId, WCommercialSDK.getGaId())

        var account = ""
        // Events tracked before the login lands lack the account id, so up to 20 events are tried
        // until one carries a non-empty one.
        for (i in 1..20) {
            StatisticsUtils.trackEvent("after_gaid_$i")
            account = game.analyticsEvent("after_gaid_$i")!!.optString("#account_id")
            if (account.isNotEmpty()) break
        }
        assertEquals(advertisingId, account)
    }
}
