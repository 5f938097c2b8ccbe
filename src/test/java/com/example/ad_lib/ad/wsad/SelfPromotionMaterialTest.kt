package com.example.ad_lib.ad.wsad

import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.online_cofig.LocalAnswer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SelfPromotionMaterialTest {
    @Test
    fun onlineListWithoutTheHostAppElseTheShippedOneAndPrivacyLink() {
        val host = RuntimeEnvironment.getApplication().packageName
        val online = LocalAnswer(CustomMaterialManager, body = material("http://127.0.0.1/privacy", "com.example.promo.three" to 10, host to 1000))
        // no PromotionWeight list, so the entries' own weights decide
        startGame(LocalAnswer(BMSSerViceModule, body = """{"data":{"RVLIST":[6]}}"""), online)

        // the online list wins, without the host app's own entry
        repeat(20) { assertEquals("com.example.promo.three", chosen()) }
        assertEquals("http://127.0.0.1/privacy", CustomMaterialManager.privacyUrl)

        // offline, the shipped list is used
        setNetwork(false)
        assertTrue(chosen() in listOf(ONE, TWO))
        setNetwork(true)

        // an online answer without entries or privacy link leaves the shipped ones in use
        online.answerNext(body = material("")) { CustomMaterialManager.requestInfoConfig() }
        assertTrue(chosen() in listOf(ONE, TWO))
        assertEquals("http://localhost:8080/privacy.html", CustomMaterialManager.privacyUrl)
    }
}
