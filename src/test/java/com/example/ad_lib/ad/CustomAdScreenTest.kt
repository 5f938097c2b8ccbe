package com.example.ad_lib.ad

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.ad_lib.Game
import com.example.ad_lib.R
import com.example.ad_lib.ad.wsad.CustomMaterialManager
import com.example.ad_lib.ad.wsad.startGame
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.online_cofig.LocalAnswer
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the screen the game's activity was asked to start, which must be the self-promotion video. */
fun openScreen(game: Game): ActivityController<WCustomAdActivity> {
    val intent = shadowOf(game.activity).nextStartedActivity
    assertEquals(WCustomAdActivity::class.java.name, intent?.component?.className)
    return Robolectric.buildActivity(WCustomAdActivity::class.java, intent).setup()
}

@RunWith(RobolectricTestRunner::class)
class CustomAdScreenTest {
    @Test
    fun rewardAdPlaysSelfPromotionVideoAndRewardsOnClose() {
        val game = startGame(
            LocalAnswer(BMSSerViceModule, body = """{"data":{"RVLIST":[6]}}"""),
            LocalAnswer(CustomMaterialManager, code = 404),
        )
        // recreated by the system in a new process, with no ad handed to it, the screen closes
        assertTrue(Robolectric.buildActivity(WCustomAdActivity::class.java).setup(Bundle()).get().isFinishing)

        WCommercialSDK.showRewardAd()
        game.idle()
        val screen = openScreen(game)
        val view = { id: Int -> screen.get().findViewById<View>(id) }
        assertTrue(game.events.contains("onRewardVideoShow:6"))
        assertTrue((view(R.id.tv_app_name) as TextView).text.toString() in listOf("Promo App One", "Promo App Two"))

        // a reward counts down a second at a time; close appears after its 15 s and the added second
        val seconds = { (view(R.id.tv_countdown) as TextView).text.removeSuffix("s").toString().toInt() }
        val first = seconds()
        game.idle(1000)
        assertEquals(first - 1, seconds())
        game.idle(14_000)
        assertEquals(View.INVISIBLE, view(R.id.iv_close).visibility)
        game.idle(1000)
        assertEquals(View.VISIBLE, view(R.id.iv_close).visibility)

        // close while the video plays: the end card; close again: the game gets its reward
        view(R.id.iv_close).performClick()
        assertEquals(View.VISIBLE, view(R.id.ll_display_view).visibility)
        view(R.id.iv_close).performClick()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        assertTrue(game.events.contains("onRewardVideoFinish:6"))
    }
}
