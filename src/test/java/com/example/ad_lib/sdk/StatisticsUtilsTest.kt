/*
 * Sends user properties, custom events and each level event through StatisticsUtils, then finds
 * them among the analytics events the game captured and checks their properties; a reward ad
 * request must also produce AD_RV_request.
 */
package com.example.ad_lib.sdk

import com.example.ad_lib.Game
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsUtilsTest {
    @Test
    fun statisticsCallsAndAnAdRequestReachTheAnalyticsServerAsTheirEvents() {
        // One method: analytics keeps the server of the first Game in this process.
        val game = Game().start()
        StatisticsUtils.trackUserProperty("""{"vip":3}""")
        StatisticsUtils.trackEvent("shop_open", """{"from":"menu"}""")
        StatisticsUtils.trackEvent("tap")
        val levels = mapOf<String, (Int) -> Unit>(
            "w_level_enter" to StatisticsUtils::trackLevelEnter,
            "w_level_start" to StatisticsUtils::trackLevelStart,
            "w_level_win" to StatisticsUtils::trackLevelWin,
            "w_level_fail" to StatisticsUtils::trackLevelFail,
            "w_level_revive" to StatisticsUtils::trackLevelRevive,
            "w_level_retry" to StatisticsUtils::trackLevelRetry,
            "w_level_prop" to StatisticsUtils::trackLevelProp,
        )
        levels.values.forEach { it(7) }

        fun props(name: String): JSONObject = game.analyticsEvent(name)!!.getJSONObject("properties")
        assertEquals("menu", props("shop_open").getString("from"))
        assertNotNull(game.analyticsEvent("tap"))
        // Each level event reports 100007 for the 7 passed in, so the tracked level is the
        // argument plus 100000.
        levels.keys.forEach { assertEquals(it, 100007, props(it).getInt("level")) }
        // user_set records carry no event name, so they are found by #type; opt gives null where
        // vip is absent, so exactly one of them may carry vip, with the value 3.
        val userSets = game.analytics.filter { it.getString("#type") == "user_set" }
        assertEquals(listOf(3), userSets.mapNotNull { it.getJSONObject("properties").opt("vip") })

        WCommercialSDK.showRewardAd()
        game.idle()
        assertNotNull(game.analyticsEvent("AD_RV_request"))
    }
}
