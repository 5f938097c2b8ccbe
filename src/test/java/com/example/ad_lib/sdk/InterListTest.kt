package com.example.ad_lib.sdk

import com.example.ad_lib.Game
import com.example.ad_lib.ad.NativeAdHostActivity
import com.example.ad_lib.ad.WCustomAdActivity
import com.ironsource.mediationsdk.IronSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** INTERLIST: the first type with a ready ad serves the interstitial request. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.ad_lib.sdk.WCommercialSDK"])
class InterListTest {
    @Test
    fun theFirstReadyTypeInInterListServesOrTheRequestFails() {
        val game = Game().start()
        val screens = shadowOf(game.activity)

        interOnlineConfig("INTERLIST" to listOf(2, 6, 5, 4))
        interstitialFilled(false) // IS (2) has no interstitial: the WS self-promotion screen (6) serves
        game.requestInter()
        assertEquals(WCustomAdActivity::class.java.name, screens.nextStartedActivity?.component?.className)

        interOnlineConfig("INTERLIST" to listOf(2, 5, 6, 4))
        interstitialFilled(false) // now the Google native full screen (5) comes first
        game.requestInter()
        assertEquals(NativeAdHostActivity::class.java.name, screens.nextStartedActivity?.component?.className)

        interOnlineConfig("INTERLIST" to listOf())
        assertEquals(listOf("onInterstitialShowFail"), game.requestInter())
    }

    /** Whether the IronSource stand-in holds a loaded interstitial. */
    private fun interstitialFilled(filled: Boolean) =
        IronSource::class.java.getDeclaredField("interstitialReady").apply { isAccessible = true }.set(null, filled)
}
