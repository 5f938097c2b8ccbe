/*
 * Tests how a reward ad show waits for its fill. A show requested before the network has filled
 * plays once the fill arrives. It fails after five seconds without a fill, and it fails at once
 * when the fill fails, with the load retried two seconds later. ManualAd lets each test decide
 * when the fill or the failure happens, and startWithManualReward routes the REWARD slot to it.
 */
package com.example.ad_lib.ad

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.example.ad_lib.Game
import com.example.ad_lib.ad.RewardFixture.loadingDialogShowing
import com.example.ad_lib.ad.RewardFixture.registerBeforeNetworksAnswer
import com.example.ad_lib.ad.RewardFixture.rvList
import com.example.ad_lib.ad.base.AdChainListener
import com.example.ad_lib.ad.base.IAd
import com.example.ad_lib.ad.base.IAdBusiness
import com.example.ad_lib.ad.ironSource.IsBusiness
import com.example.ad_lib.bean.AdConfigBean
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A reward ad whose network answers only when the test says so. */
private class ManualAd : IAd() {
    var loads = 0
    var shows = 0
    /**
     * isReady stays false until fill(), so a show requested earlier has to wait.
     */
    private var filled = false
    override fun getAdType() = "REWARD"
    /**
     * This only records the position and listener and counts the call; nothing answers until fill
     * or failToFill is called.
     */
    override fun load(adPosition: String?, adListener: AdChainListener?) {
        mAdPosition = adPosition; mAdListener = adListener; loads++
    }
    override fun isReady() = filled
    override fun show(fromType: String) { shows++; mAdListener?.onShow(fromType) }
    override fun reLoadAd() = load(mAdPosition, mAdListener)
    override fun destroy() {}
    /**
     * The flag is set before the listener is told, so a listener checking isReady inside onFill
     * sees true.
     */
    fun fill() { filled = true; mAdListener?.onFill(this, 0f) }
    fun failToFill() = mAdListener?.onFillFailed(1, "no fill")
}

/** Registers, then lets the REWARD slot (RVLIST [1]) be served by a ManualAd instead of IS. */
private fun startWithManualReward(ad: ManualAd): Game {
    val game = registerBeforeNetworksAnswer()
    // The business is registered under MANUAL, the network named by the REWARD config set below,
    // so that slot's ad comes from createRewardAd here.
    AdManager.mBusinessMap["MANUAL"] = object : IAdBusiness() {
        override fun isInitSuccess() = true
        override fun init(activity: Activity, appId: String, appKey: String, appToken: String) {}
        override fun createRewardAd(): IAd = ad
        override fun createNativeAd(): IAd? = null
        override fun createBannerAd(): IAd? = null
        override fun createInsertAd(): IAd? = null
        override fun createVideoAd(): IAd? = null
        override fun createCustomAd(): IAd? = null
        override fun destroy(context: Context) {}
    }
    AdManager.mConfigMap[ADType.REWARD] = AdConfigBean("MANUAL_REWARD", ADType.REWARD, "MANUAL", "manual")
    rvList("[1]")
    AdCacheManger.checkAdCache() // preloads the slot: ad.loads == 1
    game.idle()
    return game
}

@RunWith(RobolectricTestRunner::class)
class AdEngineTest {
    @Test
    fun aShowBeforeTheFillIsPlayedWhenTheFillArrives() {
        val game = registerBeforeNetworksAnswer()
        // Run the looper only until IS is initialised: its video is requested but not filled yet.
        repeat(20) { if (!IsBusiness.isInitSuccess()) shadowOf(Looper.getMainLooper()).runOneTask() }
        assertTrue(IsBusiness.isInitSuccess())
        rvList("[1]")
        WCommercialSDK.showRewardAd()
        // Nothing is reported while the video is unfilled; the show waits.
        assertTrue(game.events.isEmpty())
        game.idle()
        assertEquals(listOf("onRewardVideoShow:1", "onRewardVideoFinish:1"), game.events)
    }
}

@RunWith(RobolectricTestRunner::class)
class AdEngineTimeOutTest {
    @Test
    fun noFillWithinFiveSecondsFailsTheShowAndALateFillIsNotPlayed() {
        val ad = ManualAd()
        val game = startWithManualReward(ad)
        WCommercialSDK.showRewardAd()
        // At 4.9 s after the show, the wait and the loading dialog are still on; 200 ms more
        // passes the 5 s limit.
        game.idle(4900)
        assertTrue(game.events.isEmpty())
        assertTrue(loadingDialogShowing())
        game.idle(200)
        assertEquals(listOf("onRewardVideoShowFail"), game.events)
        assertFalse(loadingDialogShowing())
        // A fill after the time-out must not start the show that already failed.
        ad.fill()
        game.idle()
        assertEquals(0, ad.shows)
    }
}

@RunWith(RobolectricTestRunner::class)
class AdEngineRetryTest {
    @Test
    fun aFailedFillFailsTheWaitingShowOnceAndIsRetriedAfterTwoSeconds() {
        val ad = ManualAd()
        val game = startWithManualReward(ad)
        WCommercialSDK.showRewardAd()
        val loads = ad.loads
        // The failure ends the waiting show at once, without reaching the 5 s limit.
        ad.failToFill()
        assertEquals(listOf("onRewardVideoShowFail"), game.events)
        assertFalse(loadingDialogShowing())
        // At 1.9 s after the failure there is no reload yet; by 2.1 s there is exactly one more
        // load.
        game.idle(1900)
        assertEquals(loads, ad.loads)
        game.idle(200)
        assertEquals(loads + 1, ad.loads)
        game.idle(5000) // the 5 s show time-out was cancelled by the failure
        assertEquals(listOf("onRewardVideoShowFail"), game.events)
    }
}
