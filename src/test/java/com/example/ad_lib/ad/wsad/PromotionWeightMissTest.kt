/*
 * Checks that a PromotionWeight list naming only an app outside the self-promotion list does not
 * stop self-promotion, for a reward ad or for a card. Both tests answer the online config and the
 * material server locally through startGame before any ad is asked for, so every load already sees
 * these answers.
 */
package com.example.ad_lib.ad.wsad

import com.example.ad_lib.ad.WCustomAdActivity
import com.example.ad_lib.ad.showCard
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.online_cofig.LocalAnswer
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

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
        // The self-promotion screen starts because the entries' own weights choose an app once the
        // PromotionWeight list names none of them.
        assertEquals(WCustomAdActivity::class.java.name, shadowOf(game.activity).nextStartedActivity?.component?.className)
        assertFalse(game.events.contains("onRewardVideoShowFail"))
    }
}

@RunWith(RobolectricTestRunner::class)
class PromotionWeightMissCardTest {
    @Test
    fun selfPromotionCardShowsWhenPromotionWeightNamesNoListedApp() {
        // The shipped asset file serves as the material server's answer, so the card draws from
        // the same entries the app carries.
        val material = LocalAnswer(CustomMaterialManager, body = File("src/main/assets/custom_ad_config.json").readText())
        val game = startGame(
            LocalAnswer(BMSSerViceModule, body = """{"data":{"CARDLIST":[6],"CARDCONFIG":[1,0,0,0],"PromotionWeight":[["10","com.example.promo.gone"]]}}"""),
            material,
        )
        // the list is fetched again, as it is every half hour, and the card draws from it
        material.answerNext(body = material.body) { CustomMaterialManager.requestInfoConfig() }
        // One onCardAdShow and no failure shows that the refetched list gave the card an app to
        // show.
        game.showCard()
        assertEquals(listOf("onCardAdShow"), game.events)
    }
}
