/*
 * Checks app-open ads by the stored count of splash displays. The helper records the count, sends
 * the app to the background and back, and reports whether the count grew. Each test starts the
 * game so that the process lifecycle sees the launch. It then changes SPLASHCONFIG or SplashID
 * through onlineConfig between foregrounds, so each assertion reads the rules in force at that
 * moment.
 */
package com.example.ad_lib.ad

import android.app.Activity
import com.example.ad_lib.Game
import com.example.ad_lib.ad.base.IAd
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * Reads zero while nothing is stored, so the launch's show reads as 1.
 */
private fun splashesShown() = SpUtils.obtain().getInt(SpUtils.KEY_SPLASH_DISPLAY_TIMES, 0)

/** A new foreground of the app; true if an app-open ad was shown. */
private fun Game.foregroundShowsSplash(controller: ActivityController<Activity>): Boolean {
    val before = splashesShown()
    backgroundAndForeground(controller)
    return splashesShown() > before
}

@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    @Test
    fun appOpenAdShowsWhenTheAppComesBackToTheForeground() {
        val game = Game()
        val controller = game.startSeenByProcessLifecycle()
        assertEquals(1, splashesShown())
        game.backgroundAndForeground(controller)
        assertEquals(2, splashesShown())
    }
}

@RunWith(RobolectricTestRunner::class)
class SplashAdRulesTest {
    @Test
    fun splashConfigStartIntervalSwitchRemoveAdAndIdRotation() {
        val game = Game()
        val controller = game.startSeenByProcessLifecycle() // the launch is trigger 1
        // Start 2, interval 1: trigger 2 waits for the start, trigger 3 shows, then every other one.
        onlineConfig("""{"SPLASHCONFIG": [1, 2, 1, 0]}""")
        // The four calls are triggers 2 to 5 under [1, 2, 1, 0], giving false, true, false, true.
        assertEquals(listOf(false, true, false, true), List(4) { game.foregroundShowsSplash(controller) })

        onlineConfig("""{"SPLASHCONFIG": [0, 0, 0, 0]}""")
        // With every value zero, the switch included, a foreground shows nothing.
        assertEquals(false, game.foregroundShowsSplash(controller))

        onlineConfig("""{"SPLASHCONFIG": [1, 0, 0, 0]}""")
        // Remove-ad blocks a show even with the switch on, and clearing it lets the next
        // foreground show again.
        WCommercialSDK.setRemoveAd(true)
        assertEquals(false, game.foregroundShowsSplash(controller))
        WCommercialSDK.setRemoveAd(false)
        assertEquals(true, game.foregroundShowsSplash(controller))

        // Each load takes the next SplashID entry.
        onlineConfig("""{"SplashID": [["0.5", "id-b"], ["0.1", "id-a"]]}""")
        // Each pass foregrounds once and then reads the id the splash ad was loaded with, so two
        // loads must cover both entries in either order.
        val ids = List(2) { game.foregroundShowsSplash(controller); loadedSplashId() }
        assertEquals(setOf("id-a", "id-b"), ids.toSet())
    }

    /**
     * Reads SplashManager's private admobSplashAd by reflection and takes its mAdPosition as the
     * id in use.
     */
    private fun loadedSplashId() = SplashManager::class.java.getDeclaredField("admobSplashAd")
        .apply { isAccessible = true }.get(SplashManager).let { (it as IAd).mAdPosition }
}

@RunWith(RobolectricTestRunner::class)
class SplashAdLimitTest {
    @Test
    fun displayLimitAppliesWithoutAnInterval() {
        val game = Game()
        val controller = game.startSeenByProcessLifecycle()
        assertEquals(1, splashesShown())
        // Limit 2, no interval: a show is allowed while the stored count is below 2.
        onlineConfig("""{"SPLASHCONFIG": [1, 0, 0, 2]}""")
        // The launch left the count at 1, below 2, so the first foreground shows and raises it to
        // 2, and the second is refused.
        assertEquals(listOf(true, false), List(2) { game.foregroundShowsSplash(controller) })
    }
}
