package com.example.ad_lib.sdk

import com.example.ad_lib.Game
import com.example.ad_lib.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The 800 ms debounce reads System.currentTimeMillis: instrumented, it follows the looper clock. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.ad_lib.sdk.WCommercialSDK"])
class InterAdTest {
    @Test
    fun showInterAdShowsThePreloadedInterstitialAndCountsTheDisplay() {
        // Counts left by an earlier launch of the game.
        WCommercialSDK.mApplication = RuntimeEnvironment.getApplication()
        SpUtils.obtain().save("KEY_INTER_TRIGGER_TIMES", 9)
        SpUtils.obtain().save(SpUtils.KEY_INTER_DISPLAY_TIMES, 9)
        val game = Game().init()
        // init resets both interstitial counters on its thread pool.
        repeat(50) { if (displayTimes() != 0) Thread.sleep(100) }
        assertEquals(0, displayTimes())
        assertEquals(0, SpUtils.obtain().getInt("KEY_INTER_TRIGGER_TIMES", -1))

        // Before registerSDKCallBack there is no callback to tell: the refusal is only tracked.
        WCommercialSDK.showInterAd()
        game.idle()
        assertEquals(999999, game.analyticsEvent("AD_Inter_showfailed")!!.getJSONObject("properties").getInt("w_error_code"))

        game.start() // registers; the IS interstitial is preloaded
        WCommercialSDK.showInterAd()
        game.idle()
        assertEquals(listOf("onInterstitialShow:2", "onInterstitialClose:2"), game.events)
        assertEquals(1, displayTimes())
    }

    private fun displayTimes() = SpUtils.obtain().getInt(SpUtils.KEY_INTER_DISPLAY_TIMES, -1)
}
