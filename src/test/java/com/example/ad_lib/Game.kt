package com.example.ad_lib

import android.app.Activity
import com.example.ad_lib.ad.wsad.CustomMaterialManager
import com.example.ad_lib.bean.FaceBookInfo
import com.example.ad_lib.biling.enums.ProductType
import com.example.ad_lib.biling.models.PurchaseInfo
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.online_cofig.LocalAnswer
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * A game as the README's example has it: init from its Application, registerSDKCallBack from its
 * Activity with a callback that records what ad_lib reports, and an analytics listener on this
 * machine that receives what the ThinkingData replacement sends.
 */
class Game : WCommercialSDKCallBack {
    val events = CopyOnWriteArrayList<String>()
    val analytics = CopyOnWriteArrayList<JSONObject>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/sync") { exchange ->
            analytics += JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        start()
    }
    lateinit var activity: Activity

    /**
     * init, with the shipped config's server_url pointed at the local listener, and the config servers that
     * the test doesn't answer itself answered here with a 404: nothing leaves this machine.
     */
    fun init(): Game {
        listOf(BMSSerViceModule, CustomMaterialManager).filter { it !in LocalAnswer.answered }
            .forEach { LocalAnswer(it, code = 404) }
        val app = RuntimeEnvironment.getApplication()
        WCommercialSDK.mApplication = app
        WCommercialSDK.getSdkConfig()!!.thConfig!!.server_url = "http://127.0.0.1:${server.address.port}/sync"
        WCommercialSDK.init(app)
        idle()
        return this
    }

    /** init, then registerSDKCallBack from a started activity. */
    fun start(): Game {
        init()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        WCommercialSDK.registerSDKCallBack(activity, this)
        idle()
        return this
    }

    /**
     * Runs the main looper and moves its clock. The 800 ms debounce reads System.currentTimeMillis(), which
     * follows this clock only in a class that Robolectric instruments (@Config(instrumentedPackages)).
     */
    fun idle(millis: Long = 1000) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
    }

    /** Waits for an analytics event with this name to reach the listener. */
    fun analyticsEvent(name: String): JSONObject? {
        repeat(50) {
            analytics.firstOrNull { it.optString("#event_name") == name }?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    override fun onBannerShowFail(msg: String) { events += "onBannerShowFail" }
    override fun onBannerShow() { events += "onBannerShow" }
    override fun onBannerRemoved() { events += "onBannerRemoved" }
    override fun onCardAdShowFail(msg: String) { events += "onCardAdShowFail" }
    override fun onCardAdShow() { events += "onCardAdShow" }
    override fun onCardAdRemoved() { events += "onCardAdRemoved" }
    override fun onInterstitialShowFail(msg: String, actualAdType: Int) { events += "onInterstitialShowFail" }
    override fun onInterstitialShow(actualAdType: Int) { events += "onInterstitialShow:$actualAdType" }
    override fun onInterstitialClose(actualAdType: Int) { events += "onInterstitialClose:$actualAdType" }
    override fun onRewardVideoShowFail(msg: String, actualAdType: Int) { events += "onRewardVideoShowFail" }
    override fun onRewardVideoShow(actualAdType: Int) { events += "onRewardVideoShow:$actualAdType" }
    override fun onRewardVideoFinish(actualAdType: Int) { events += "onRewardVideoFinish:$actualAdType" }
    override fun onRewardVideoClose(actualAdType: Int) { events += "onRewardVideoClose:$actualAdType" }
    override fun onPurchaseSuccess(purchases: PurchaseInfo) { events += "onPurchaseSuccess" }
    override fun onPurchaseFail(errorCode: Int, errorTypeName: String, errorMsg: String) {
        events += "onPurchaseFail:$errorCode:$errorTypeName"
    }
    override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) {
        events += "onPurchasedProductsFetched:$productType:${purchases.size}"
    }
    override fun onReviewTriggerFail(errorMsg: String) { events += "onReviewTriggerFail" }
    override fun onFbSuccess(msg: FaceBookInfo) { events += "onFbSuccess" }
    override fun onFbError(msg: String) { events += "onFbError" }
    override fun onFbCancel() { events += "onFbCancel" }
}
