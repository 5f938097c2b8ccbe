package com.example.ad_lib.ad

import android.app.Activity
import com.example.ad_lib.Game
import com.example.ad_lib.ad.RewardFixture.loadingDialogShowing
import com.example.ad_lib.ad.RewardFixture.passDebounce
import com.example.ad_lib.ad.RewardFixture.registerBeforeNetworksAnswer
import com.example.ad_lib.ad.RewardFixture.rvList
import com.example.ad_lib.sdk.WCommercialSDK
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers shared by the reward and AdEngine tests. */
internal object RewardFixture {
    /** Sets RVLIST as the online config's parser does, e.g. rvList("[5, 1]"). */
    fun rvList(json: String) = onlineConfig("""{"RVLIST": $json}""")

    fun loadingDialogShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    /** The game registers, but no ad network has answered yet (the main looper has not run). */
    fun registerBeforeNetworksAnswer(): Game {
        val game = Game().init()
        game.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        WCommercialSDK.registerSDKCallBack(game.activity, game)
        return game
    }

    /** The 800 ms debounce reads System.currentTimeMillis, the wall clock, which idling does not move. */
    fun passDebounce() = Thread.sleep(850)
}

@RunWith(RobolectricTestRunner::class)
class RewardAdTest {
    @Test
    fun showRewardAdPlaysThePreloadedIsVideo() {
        val game = Game().start()
        WCommercialSDK.showRewardAd()
        assertTrue(loadingDialogShowing())
        game.idle()
        // A watched video ends with Finish (the reward); Close is only for a video left early.
        assertEquals(listOf("onRewardVideoShow:1", "onRewardVideoFinish:1"), game.events)
        assertFalse(loadingDialogShowing())
    }
}

/** Fails if IsRewardAd never clears its reward flag when a video opens. */
@RunWith(RobolectricTestRunner::class)
class RewardSkippedVideoTest {
    @Test
    fun aVideoClosedBeforeItsRewardEndsWithCloseNotFinish() {
        val game = Game().start()
        WCommercialSDK.showRewardAd() // a first video, watched to the end
        game.idle()
        game.events.clear()
        // The user leaves the second video early: the network reports all but the reward.
        val isAd = IronSource::class.java.getDeclaredField("rewardedVideoListener")
            .apply { isAccessible = true }.get(null) as RewardedVideoListener
        IronSource.setRewardedVideoListener(object : RewardedVideoListener by isAd {
            override fun onRewardedVideoAdRewarded(placement: Placement?) {}
        })
        passDebounce()
        WCommercialSDK.showRewardAd()
        game.idle()
        assertEquals(listOf("onRewardVideoShow:1", "onRewardVideoClose:1"), game.events)
    }
}

/** Fails if the full-screen native reports its show twice. */
@RunWith(RobolectricTestRunner::class)
class RewardOrderTest {
    @Test
    fun theFirstCachedTypeInRvlistServesAsTheGoogleNativeScreen() {
        val game = Game().start()
        rvList("[5, 1]") // Google native first, though the IS video is cached too
        WCommercialSDK.showRewardAd()
        val started = shadowOf(game.activity).nextStartedActivity
        assertEquals(NativeAdHostActivity::class.java.name, started.component?.className)
        val screen = Robolectric.buildActivity(NativeAdHostActivity::class.java, started).setup()
        game.idle()
        screen.pause().stop().destroy()
        game.idle()
        assertEquals(listOf("onRewardVideoShow:5", "onRewardVideoFinish:5"), game.events)
        assertFalse(loadingDialogShowing())
    }
}

@RunWith(RobolectricTestRunner::class)
class RewardFallbackTest {
    @Test
    fun withoutTheIsVideoTheNextTypeServesAndWithNothingUsableTheGameIsTold() {
        val game = registerBeforeNetworksAnswer()
        // Shipped RVLIST [1, 6, 5, 4]: IS has not initialised, so the self-promotion ad (WS) serves.
        WCommercialSDK.showRewardAd()
        val started = shadowOf(game.activity).nextStartedActivity
        assertEquals(WCustomAdActivity::class.java.name, started.component?.className)

        rvList("[1]") // IS only, and IS is still not initialised
        passDebounce()
        WCommercialSDK.showRewardAd()
        assertEquals(listOf("onRewardVideoShowFail"), game.events)
        assertFalse(loadingDialogShowing())

        rvList("[]")
        passDebounce()
        WCommercialSDK.showRewardAd()
        assertEquals(listOf("onRewardVideoShowFail", "onRewardVideoShowFail"), game.events)
        assertFalse(loadingDialogShowing())
    }
}
