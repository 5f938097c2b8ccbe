package com.example.ad_lib.ad.wsad

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.example.ad_lib.Game
import com.example.ad_lib.ad.WCustomAdActivity
import com.example.ad_lib.ad.base.AdChainListener
import com.example.ad_lib.online_cofig.LocalAnswer
import com.example.ad_lib.sdk.WCommercialSDK
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.lang.reflect.Proxy

/** The shipped self-promotion entries (assets/custom_ad_config.json). */
const val ONE = "com.example.promo.one"
const val TWO = "com.example.promo.two"

/**
 * Game.start with both servers answered here; the online config's answer is in before
 * registerSDKCallBack, so the self-promotion ad loaded then already follows it, and so is the
 * self-promotion list's answer when this returns.
 */
fun startGame(config: LocalAnswer, material: LocalAnswer): Game {
    val game = Game().init()
    config.awaitRequests(1)
    game.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    WCommercialSDK.registerSDKCallBack(game.activity, game)
    game.idle()
    material.awaitRequests(1)
    return game
}

/** A self-promotion list answer: the privacy link and entries of package to weight. */
fun material(privacy: String, vararg weights: Pair<String, Int>): String = JSONObject()
    .put("adPrivacy", privacy)
    .put("adCustomList", JSONArray(weights.map { (pack, weight) -> JSONObject().put("packName", pack).put("weight", weight) }))
    .toString()

/** Runs the weighted choice once, as each (re)load does, and returns the package it picked, or null. */
fun chosen(): String? {
    val ad = WCustomAd()
    ad.load("ws_custom", Proxy.newProxyInstance(AdChainListener::class.java.classLoader, arrayOf(AdChainListener::class.java)) { _, _, _ -> null } as AdChainListener)
    if (!ad.isReady()) return null
    ad.show("REWARD")
    return WCustomAdActivity.mCustomAdConfig.packName
}

/** The device loses its network (no default network, and the network callback hears so) or gets it back. */
fun setNetwork(available: Boolean) {
    val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    connectivity.setDefaultNetworkActive(available)
    if (!available) connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
}
