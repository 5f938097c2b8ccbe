package com.example.ad_lib.online_cofig

import com.example.ad_lib.Game
import com.example.ad_lib.sdk.WCommercialSDK
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OnlineConfigRulesTest {
    private val server = LocalAnswer(BMSSerViceModule)

    private fun answer(code: Int, body: String) = server.answerNext(code, body) { BMSSerViceModule.requestInfoConfig() }

    private fun splashIds() = BMSSerViceModule.getSplashIdList()!!.map { it.splashId }
    private fun nativeIds() = BMSSerViceModule.getNativeIdList()!!.map { it.nativeId }
    private fun promotions() = BMSSerViceModule.getPromotionList()!!.map { it.packName }

    @Test
    fun answersParsedSortedOrKeptAndWithoutDataTheDefaultReturns() {
        server.body = """{"data":{"INTERCONFIG":[1,2,3,4],"RVLIST":[1],
            "SplashID":[["0.5","s5"],["0.1","s1"],["0.3"]],
            "NativeID":[["2","n2"],["1.5","n1"]],
            "PromotionWeight":[["70","p70"],["30","p30"]]}}"""
        val game = Game().init()
        server.awaitRequests(1)
        // price and weight pairs sorted ascending; a pair of the wrong size is left out
        assertEquals(listOf("s1", "s5"), splashIds())
        assertEquals(listOf("n1", "n2"), nativeIds())
        assertEquals(listOf("p30", "p70"), promotions())

        // within half an hour of an answer no new request goes out
        BMSSerViceModule.requestInfoConfig()
        server.awaitRequests(1)
        assertEquals(1, server.requests.size)

        // a malformed key keeps its previous value while the well-formed ones change
        val malformed = """{"INTERCONFIG":[1,"x"],"SplashID":[["cheap","s9"]],"NativeID":"none","PromotionWeight":[],"RVLIST":[6]}"""
        answer(200, """{"data":$malformed}""")
        assertEquals(listOf(1, 2, 3, 4), BMSSerViceModule.getInterConfig())
        assertEquals(listOf("s1", "s5"), splashIds())
        assertEquals(listOf("n1", "n2"), nativeIds())
        assertEquals(listOf("p30", "p70"), promotions())
        assertEquals(listOf(6), BMSSerViceModule.getRvRequestType())
        assertEquals(JSONObject(malformed).toString(), WCommercialSDK.getOnlineConfig())

        // a non-200 answer keeps the config
        answer(500, """{"data":{"RVLIST":[2]}}""")
        assertEquals(JSONObject(malformed).toString(), WCommercialSDK.getOnlineConfig())

        // a failed request is asked again 2 s later
        answer(0, "")
        server.code = 200
        server.body = """{"data":{"RVLIST":[5]}}"""
        game.idle(2000)
        server.awaitRequests(5)
        assertEquals(listOf(5), BMSSerViceModule.getRvRequestType())

        // an answer without "data" falls back to the shipped default
        answer(200, """{"code":1,"msg":"no config"}""")
        val asset = RuntimeEnvironment.getApplication().assets.open("config_default.json").reader().readText()
        assertEquals(JSONObject(asset).toString(), JSONObject(WCommercialSDK.getOnlineConfig()).toString())
        assertEquals(listOf(1, 6, 5, 4), BMSSerViceModule.getRvRequestType())
        assertEquals(listOf(1, 0, 0, 0), BMSSerViceModule.getInterConfig())
    }
}
