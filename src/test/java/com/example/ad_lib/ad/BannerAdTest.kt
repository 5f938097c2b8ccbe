/*
 * Checks that showBannerAd places the IronSource banner layout at the bottom for 0 and at the top
 * for 1, and that hideBannerAd removes it, with matching callbacks. It also checks that leaving
 * the app through the banner leaves exactly one layout in the content.
 */
package com.example.ad_lib.ad

import android.view.Gravity
import android.widget.FrameLayout
import com.example.ad_lib.Game
import com.example.ad_lib.sdk.WCommercialSDK
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.sdk.BannerListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerAdTest {
    @Test
    fun bannerShowsAtBottomForZeroAndAtTopOtherwiseAndHideRemovesIt() {
        val game = Game().start()
        // Reads the gravity of the one banner layout in the content; single() fails the test when
        // there are none or several.
        fun gravity() = (game.shown<IronSourceBannerLayout>().single().layoutParams as FrameLayout.LayoutParams).gravity

        WCommercialSDK.showBannerAd(0)
        game.idle()
        assertEquals(Gravity.BOTTOM, gravity())

        WCommercialSDK.hideBannerAd()
        game.idle()
        assertEquals(emptyList<Any>(), game.shown<IronSourceBannerLayout>())

        WCommercialSDK.showBannerAd(1)
        game.idle()
        assertEquals(Gravity.TOP, gravity())
        assertEquals(listOf("onBannerShow", "onBannerRemoved", "onBannerShow"), game.events)

        // the user leaves the app through the banner: its reload takes the old layout's place
        val getBannerListener = IronSourceBannerLayout::class.java.getDeclaredMethod("getBannerListener").apply { isAccessible = true }
        (getBannerListener.invoke(game.shown<IronSourceBannerLayout>().single()) as BannerListener).onBannerAdLeftApplication()
        game.idle()
        assertEquals(1, game.shown<IronSourceBannerLayout>().size)
    }
}
