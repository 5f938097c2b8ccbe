package com.example.ad_lib.ad.wsad

import com.example.ad_lib.ad.WCustomAdActivity
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.online_cofig.LocalAnswer
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromotionWeightMissTest {
    @Test
    fun rewardAdStillShowsSelfPromotionWhenPromotionWeightNamesNoListedApp() {
        val game = startGame(
            LocalAnswer(BMSSerViceModule, body = """{"data":{"RVLIST":[6],"PromotionWeight":[["10","com.example.promo.gone"]]}}"""),
            LocalAnswer(CustomMaterialManager, code = 404),
        )
        WCommercialSDK.showRewardAd()
        game.idle(6000)
        assertEquals(WCustomAdActivity::class.java.name, shadowOf(game.activity).nextStartedActivity?.component?.className)
        assertFalse(game.events.contains("onRewardVideoShowFail"))
    }
}
