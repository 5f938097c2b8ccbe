package com.example.ad_lib.ad

import android.widget.TextView
import com.example.ad_lib.Game
import com.example.ad_lib.R
import com.example.ad_lib.sdk.WCommercialSDK
import com.google.android.gms.ads.nativead.NativeAdView
import com.ironsource.mediationsdk.IronSourceBannerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Headlines of the cards in the game's content: "Ad <unit id>" for a Google card, "Promo App ..." for a self-promotion card. */
private fun Game.cards() = shown<NativeAdView>().map { it.findViewById<TextView>(R.id.ad_headline).text.toString() }

private fun Game.hideCard() {
    WCommercialSDK.hideCardAd()
    idle()
}

@RunWith(RobolectricTestRunner::class)
class CardAdTest {
    @Test
    fun showCardAdAddsACardToTheContentAndHideCardAdRemovesIt() {
        val game = Game().start()
        game.showCard()
        assertEquals(1, game.cards().size)
        game.hideCard()
        assertEquals(emptyList<String>(), game.cards())
        assertEquals(listOf("onCardAdShow", "onCardAdRemoved"), game.events)
    }
}

@RunWith(RobolectricTestRunner::class)
class CardAdConfigTest {
    @Test
    fun cardConfigStartIntervalLimitSwitchAndDebounce() {
        val game = Game().start()
        fun outcome(): String {
            game.events.clear()
            game.showCard()
            val outcome = game.events.joinToString()
            game.hideCard()
            return outcome
        }
        val show = "onCardAdShow"
        val fail = "onCardAdShowFail"
        // Start 1, interval 1, limit 2: trigger 1 waits for the start, then every other trigger
        // shows until the stored display count (2 at trigger 6) reaches the limit.
        onlineConfig("""{"CARDLIST": [6], "CARDCONFIG": [1, 1, 1, 2]}""")
        assertEquals(listOf(fail, show, fail, show, fail, fail), List(6) { outcome() })

        // Switched off; a second call within 800 ms is dropped.
        onlineConfig("""{"CARDLIST": [6], "CARDCONFIG": [0, 0, 0, 0]}""")
        game.events.clear()
        game.showCard(calls = 2)
        assertEquals(listOf(fail), game.events)
    }
}

@RunWith(RobolectricTestRunner::class)
class CardAdListTest {
    @Test
    fun cardListShowsTheFirstAvailableSourceOnly() {
        val game = Game().start()
        onlineConfig("""{"CARDCONFIG": [1, 0, 0, 0], "CARDLIST": [5, 6]}""")
        game.showCard()
        assertTrue(game.cards().single().startsWith("Ad "))

        // The Google card is in use, so nothing is available.
        onlineConfig("""{"CARDCONFIG": [1, 0, 0, 0], "CARDLIST": [5]}""")
        game.showCard()
        assertEquals(listOf("onCardAdShow", "onCardAdShowFail"), game.events)

        // Hidden, the Google card reloads; until it is back, the self-promotion card stands in.
        WCommercialSDK.hideCardAd()
        onlineConfig("""{"CARDCONFIG": [1, 0, 0, 0], "CARDLIST": [5, 6]}""")
        game.showCard()
        assertTrue(game.cards().single().startsWith("Promo App"))
        game.hideCard()

        // Self-promotion first: the cached Google card is not shown as well.
        onlineConfig("""{"CARDCONFIG": [1, 0, 0, 0], "CARDLIST": [6, 5]}""")
        game.showCard()
        assertTrue(game.cards().single().startsWith("Promo App"))
    }
}

@RunWith(RobolectricTestRunner::class)
class CardAdBannerTest {
    @Test
    fun bannerIsPausedUnderACardAndComesBackAfterHideCardAd() {
        val game = Game().start()
        WCommercialSDK.showBannerAd(0)
        game.idle()
        game.showCard()
        assertEquals(1, game.cards().size)
        assertEquals(emptyList<Any>(), game.shown<IronSourceBannerLayout>())

        game.hideCard()
        assertEquals(1, game.shown<IronSourceBannerLayout>().size)
        assertEquals(listOf("onBannerShow", "onBannerRemoved", "onCardAdShow", "onCardAdRemoved", "onBannerShow"), game.events)
    }
}

@RunWith(RobolectricTestRunner::class)
class CardAdRefreshTest {
    @Test
    fun cardIsRefreshedOnItsTimerAndHiddenAfterAClick() {
        val game = Game().start()
        // Entries 4..6: hide after a click, refresh on, every 30 s.
        onlineConfig("""{"CARDCONFIG": [1, 0, 0, 0, 1, 1, 30], "CARDLIST": [6]}""")
        game.showCard()
        game.idle(28_000)
        assertEquals(listOf("onCardAdShow"), game.events)
        game.idle(2_000)
        assertEquals(listOf("onCardAdShow", "onCardAdRemoved", "onCardAdShow"), game.events)
        assertEquals(1, game.cards().size)
        game.hideCard()

        // A click on a Google card hides it 2 s later.
        onlineConfig("""{"CARDCONFIG": [1, 0, 0, 0, 1], "CARDLIST": [5]}""")
        game.events.clear()
        game.showCard()
        game.shown<NativeAdView>().single().performClick()
        game.idle(3_000)
        assertEquals(emptyList<String>(), game.cards())
        assertEquals(listOf("onCardAdShow", "onCardAdRemoved"), game.events)
    }
}
