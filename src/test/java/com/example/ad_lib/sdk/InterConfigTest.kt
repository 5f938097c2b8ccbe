package com.example.ad_lib.sdk

import com.example.ad_lib.Game
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.utils.SpUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The INTERCONFIG rules of WCommercialSDK.showInterAd. Its 800 ms debounce reads
 * System.currentTimeMillis, which follows the looper clock (game.idle) only in instrumented classes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.ad_lib.sdk.WCommercialSDK"])
class InterConfigTest {
    @Test
    fun startIntervalLimitSwitchAndDebounceDecideWhichRequestsShow() {
        val game = Game().start()
        interConfig(listOf(1, 3, 2, 2)) // on, from trigger 3, every 2nd, at most 2 shows
        val shown = (1..7).map { game.requestInter().contains("onInterstitialShow:2") }
        assertEquals(listOf(false, false, true, false, true, false, false), shown)
        assertEquals(2, SpUtils.obtain().getInt(SpUtils.KEY_INTER_DISPLAY_TIMES, 0))

        // A second request within 800 ms gets no callback and leaves the trigger count as it was.
        game.events.clear()
        WCommercialSDK.showInterAd()
        WCommercialSDK.showInterAd()
        game.idle()
        assertEquals(listOf("onInterstitialShowFail"), game.events)
        assertEquals(8, SpUtils.obtain().getInt("KEY_INTER_TRIGGER_TIMES", 0))

        // Switch off, fewer than 4 numbers, or no INTERCONFIG at all: refused.
        for (config in listOf(listOf(0, 0, 0, 0), listOf(1, 0, 0), null)) {
            interConfig(config)
            assertEquals("INTERCONFIG $config", listOf("onInterstitialShowFail"), game.requestInter())
        }
    }

    private fun interConfig(config: List<Int>?) {
        interOnlineConfig("INTERCONFIG" to config)
        SpUtils.obtain().save("KEY_INTER_TRIGGER_TIMES", 0)
        SpUtils.obtain().save(SpUtils.KEY_INTER_DISPLAY_TIMES, 0)
    }
}

/** One interstitial request after the debounce window; returns what the game was told. */
internal fun Game.requestInter(): List<String> {
    idle()
    events.clear()
    WCommercialSDK.showInterAd()
    idle()
    return events.toList()
}

/**
 * Sets the online config as a server answer would: the shipped default with these keys replaced
 * (null removes the key). The parsed lists are dropped so that BMSSerViceModule parses it again.
 */
internal fun interOnlineConfig(vararg keys: Pair<String, List<Int>?>) {
    val app = RuntimeEnvironment.getApplication()
    val json = JSONObject(app.assets.open("config_default.json").reader().use { it.readText() })
    for ((key, value) in keys) if (value == null) json.remove(key) else json.put(key, JSONArray(value))
    fun set(field: String, value: Any?) =
        BMSSerViceModule::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
    set("mConfigInfoJsonStr", json.toString())
    set("mInterConfig", null)
    set("mInterRequestTypeList", null)
}
