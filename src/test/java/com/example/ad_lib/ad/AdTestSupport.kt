package com.example.ad_lib.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.startup.InitializationProvider
import com.example.ad_lib.Game
import com.example.ad_lib.bean.WCardAdSize
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.sdk.WCommercialSDK
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Sets the online config as a server answer's "data" would: the shipped config_default.json with
 * the entries of [json] in place of its own, read by each of BMSSerViceModule's parsers.
 */
fun onlineConfig(json: String) {
    val config = JSONObject(BMSSerViceModule.getInfoConfig()!!)
    JSONObject(json).let { entries -> entries.keys().forEach { config.put(it, entries.get(it)) } }
    BMSSerViceModule::class.java.declaredMethods
        .filter { it.name.startsWith("parse") && it.parameterTypes.contentEquals(arrayOf(String::class.java)) }
        .forEach { it.isAccessible = true; it.invoke(BMSSerViceModule, config.toString()) }
}

/** The views of type [T] in the game activity's content. */
inline fun <reified T : View> Game.shown(): List<T> {
    val content = activity.findViewById<ViewGroup>(android.R.id.content)
    return (0 until content.childCount).map(content::getChildAt).filterIsInstance<T>()
}

private var lastCardCall = 0L

/**
 * showCardAd as a game calls it, then idle. The 800 ms debounce reads System.currentTimeMillis,
 * the wall clock here (it does not move with the looper), so this first waits out what is left of it.
 * [calls] calls are made back to back.
 */
fun Game.showCard(calls: Int = 1) {
    val wait = lastCardCall + 805 - System.currentTimeMillis()
    if (wait > 0) Thread.sleep(wait)
    repeat(calls) { WCommercialSDK.showCardAd(WCardAdSize.SIZE640X360, 0, 0, 0, 0, 0f) }
    lastCardCall = System.currentTimeMillis()
    idle()
}

/**
 * A game whose process lifecycle is seen (androidx.startup's provider, which Robolectric does not
 * create by itself) and whose activity registers the SDK in onCreate. Returns its controller.
 */
fun Game.startSeenByProcessLifecycle(): ActivityController<Activity> {
    Robolectric.setupContentProvider(InitializationProvider::class.java)
    init()
    val controller = Robolectric.buildActivity(Activity::class.java).create()
    activity = controller.get()
    WCommercialSDK.registerSDKCallBack(activity, this)
    controller.start().postCreate(null).resume().visible()
    idle()
    return controller
}

/** The app goes to the background (ON_STOP comes 700 ms after the last stop) and back to the foreground. */
fun Game.backgroundAndForeground(controller: ActivityController<Activity>) {
    controller.pause().stop()
    idle()
    controller.restart().resume()
    idle()
}
