package com.example.ad_lib.ad.wsad

import com.example.ad_lib.ad.showCard
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.online_cofig.LocalAnswer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelfPromotionChoiceTest {
    @Test
    fun promotionWeightsDecideElseTheEntriesOwnWeights() {
        val config = LocalAnswer(BMSSerViceModule, body = """{"data":{"RVLIST":[6],"CARDLIST":[6],"CARDCONFIG":[1,0,0,0]}}""")
        val material = LocalAnswer(CustomMaterialManager, body = material("", ONE to 0, TWO to 10))
        val game = startGame(config, material)
        // no PromotionWeight list: the entries' own weights decide, and weight 0 is never drawn
        repeat(20) { assertEquals(TWO, chosen()) }

        // a PromotionWeight list overrides them, and only the apps it names take part
        config.answerNext(body = """{"data":{"PromotionWeight":[["10","$ONE"]]}}""") { BMSSerViceModule.requestInfoConfig() }
        repeat(20) { assertEquals(ONE, chosen()) }

        // a list that names no listed app: the entries' own weights again, not the last list's
        config.answerNext(body = """{"data":{"PromotionWeight":[["10","com.example.promo.gone"]]}}""") { BMSSerViceModule.requestInfoConfig() }
        repeat(20) { assertEquals(TWO, chosen()) }

        // weights that sum to less than one choose nothing: no reward ad, no card
        material.answerNext(body = material("", ONE to 0, TWO to 0)) { CustomMaterialManager.requestInfoConfig() }
        assertEquals(null, chosen())
        game.showCard()
        assertEquals(listOf("onCardAdShowFail"), game.events)
    }
}
