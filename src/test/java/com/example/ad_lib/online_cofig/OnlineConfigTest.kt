/*
 * Checks that, before any server answer arrives, getOnlineConfig returns the shipped
 * config_default.json asset and INTERCONFIG parses from it, and that once the held server reply is
 * released, both the raw config string and the parsed INTERCONFIG switch to the server's data.
 */
package com.example.ad_lib.online_cofig

import com.example.ad_lib.Game
import com.example.ad_lib.sdk.WCommercialSDK
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OnlineConfigTest {
    @Test
    fun shippedDefaultUntilTheServerAnswersThenItsData() {
        // The answer is held until release(), so the first asserts run while only the shipped
        // default is available.
        val server = LocalAnswer(BMSSerViceModule, body = """{"code":0,"data":{"INTERCONFIG":[1,2,3,4],"RVLIST":[6]}}""", held = true)
        Game().init()

        val asset = RuntimeEnvironment.getApplication().assets.open("config_default.json").reader().readText()
        // Both sides go through JSONObject so that formatting differences between the asset file
        // and the returned string do not matter.
        assertEquals(JSONObject(asset).toString(), JSONObject(WCommercialSDK.getOnlineConfig()).toString())
        assertEquals(listOf(1, 0, 0, 0), BMSSerViceModule.getInterConfig())

        server.release()
        server.awaitRequests(1)
        assertTrue(server.requests.single().contains("app_name=ad_lib_demo"))
        assertEquals("""{"INTERCONFIG":[1,2,3,4],"RVLIST":[6]}""", WCommercialSDK.getOnlineConfig())
        assertEquals(listOf(1, 2, 3, 4), BMSSerViceModule.getInterConfig())
    }
}
