package com.example.ad_lib.ad.wsad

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
        val config = LocalAnswer(BMSSerViceModule, body = """{"data":{"RVLIST":[6]}}""")
        startGame(config, LocalAnswer(CustomMaterialManager, body = material("", ONE to 0, TWO to 10)))
        // no PromotionWeight list: the entries' own weights decide, and weight 0 is never drawn
        repeat(20) { assertEquals(TWO, chosen()) }

        // a PromotionWeight list overrides them, and only the apps it names take part
        config.answerNext(body = """{"data":{"PromotionWeight":[["10","$ONE"]]}}""") { BMSSerViceModule.requestInfoConfig() }
        repeat(20) { assertEquals(ONE, chosen()) }
    }
}
