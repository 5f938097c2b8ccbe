/*
 * Wraps the ThinkingAnalytics SDK as one lazily created instance and turns app events into named
 * track calls with JSON properties: ad lifecycle steps per ad format, ad and billing revenue, self
 * ads, card ads and SDK init timing. getInstance builds the instance on first use from
 * WCommercialSDK.sdkConfig's thConfig. Every track method reaches it through ?., so events are
 * dropped with no error while no config exists. initThinkingAnalyticsSDK runs a fixed sequence:
 * configure, create, report its own init, set the log switch, calibrate time, log in, enable
 * sharing, start Adjust and register dynamic properties. sdkStartTimeMills must be set before init
 * for SDK_Init to carry an elapsed time.
 */
package com.example.ad_lib.utils

import android.content.Context
import android.text.TextUtils
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.example.ad_lib.bean.ThinkingConfig
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.sdk.WCommercialSDK
import java.util.Date
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

object ThinkingAnalyticsSDKUtils {
    /**
     * Baseline subtracted in trackSDKInit. If it stays 0, w_start_time is the raw epoch millis
     * rather than a duration; set to 10_000 with init at 10_480, it reports 480.
     */
    var sdkStartTimeMills = 0L

    /**
     * Assigned only in initThinkingAnalyticsSDK and never cleared, so once set it is cached for
     * the process.
     */
    private var instance: ThinkingAnalyticsSDK? = null

    /**
     * Returns null when sdkConfig or thConfig is missing; callers use ?. so their events are
     * dropped. Once sdkConfig is set, mApplication must be initialised too, or reading it throws.
     */
    fun getInstance(): ThinkingAnalyticsSDK? {
        // Initialisation is attempted only while instance is null. When the config is still
        // missing, each call repeats this check and returns null until the config appears.
        if (instance == null) {
            if (WCommercialSDK.sdkConfig != null && WCommercialSDK.sdkConfig!!.thConfig != null) {
                initThinkingAnalyticsSDK(
                    WCommercialSDK.mApplication,
                    WCommercialSDK.sdkConfig!!.thConfig!!
                )
            }
        }
        return instance
    }

    /**
     * Can also be called directly. A second call reassigns instance to whatever sharedInstance
     * returns and repeats the whole sequence, including another SDK_Init event and another Adjust
     * init.
     */
    fun initThinkingAnalyticsSDK(context: Context, thinkingConfig: ThinkingConfig) {
        val config = TDConfig.getInstance(
            context,
            thinkingConfig.app_id, thinkingConfig.server_url
        )
        // Pins the SDK default zone to a fixed GMT+08:00 whatever the device zone is. The device's
        // own zone is reported separately by the dynamic super property registered at the end.
        config.setDefaultTimeZone(TimeZone.getTimeZone("GMT+08:00"))
        config.setMode(TDConfig.ModeEnum.NORMAL)

        // Assigned before anything below runs. trackSDKInit and login both go through getInstance,
        // so they see a non-null instance and do not re-enter this method.
        this.instance = ThinkingAnalyticsSDK.sharedInstance(config)
        log("数数SDK初始化完成")
        // Sends SDK_Init with w_sdk_type "ta". Its w_start_time is measured from
        // sdkStartTimeMills.
        trackSDKInit("ta")
        //检查数数log开关

        checkTaLog()

        // Calibrates against the device's own clock, so event times follow the local clock.
        ThinkingAnalyticsSDK.calibrateTime(System.currentTimeMillis())

        // Needs a non-empty GAID. Without one no login call is made and the account id stays
        // unset.
        login()

        instance?.enableThirdPartySharing(4)


        //初始化adjust sdk
        WCommercialSDK.initAdjust()

        // The tracker is evaluated as events are tracked, so time_zone follows the device's
        // current default zone's short name, e.g. "PST", unlike the fixed GMT+8 above. A
        // JSONException only leaves the key out.
        instance?.setDynamicSuperPropertiesTracker {
            val dynamicSuperProperties = JSONObject()
            try {
                dynamicSuperProperties.put(
                    "time_zone",
                    TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            dynamicSuperProperties
        }
    }

    fun login(){
        val gaid = GAIDUtils.getGaId()
        // TextUtils.isEmpty treats null and "" alike, so both skip the login.
        if (!TextUtils.isEmpty(gaid)){
            getInstance()?.login(gaid)
        }
    }

    //检查数数log开关
    fun checkTaLog() {
        // Only exactly 1 turns track logging on. Any other value, 0 included, turns it off, so
        // calling this again after the online config changes flips the setting.
        ThinkingAnalyticsSDK.enableTrackLog(BMSSerViceModule.getTaSwitch()==1)
    }

    fun getTimeByTimeMillis(millis: Long): String {
        // Converts millis to a Date and uses the same SDK formatting as getTimeByDate.
        return getTimeByDate(Date(millis))
    }

    fun getTimeByDate(date: Date): String {
        // Returns "" when no instance exists, which callers cannot tell apart from an empty
        // formatted value.
        return getInstance()?.getTimeString(date) ?: ""
    }
    fun enableAutoTrack() {
        // Not called during init. It must be called after the instance can be created, or nothing
        // is enabled.
        val eventTypeList: MutableList<ThinkingAnalyticsSDK.AutoTrackEventType> = ArrayList()
        //安装或更新
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL)
        //启动
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START)
        //crash
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH)
        //退出
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END)
        //页面浏览
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN)
        //点击
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK)
        // With a null instance the six types listed above are silently not enabled.
        getInstance()?.enableAutoTrack(eventTypeList)
    }

    fun getDistinctId(): String {
        // Returns "" until the SDK is configured.
        return getInstance()?.distinctId ?: ""
    }

    /**
     * Maps a lifecycle step to an AD_Inter_<step> event. LOAD_FAILED and SHOW_FAILED send the
     * error code and message. FILL and FILL_FAILED send time under different keys. SHOW,
     * COMPLETED, CLICK and CLOSE send showType, which defaults to 2. REQUEST and LOAD send no
     * properties, and any other AdProcessType is ignored.
     */
    fun trackInterAd(
        type: AdProcessType,
        time: Float?,
        errorCode: Int?,
        errorMsg: String?,
        showType: Int? = 2
    ) {
        val eventProperties = JSONObject()
        // put and track share this try. If a put throws, for example JSONObject rejecting a NaN
        // time, the track call is skipped and no event is sent.
        try {
            when (type) {
                AdProcessType.REQUEST -> getInstance()?.track("AD_Inter_request", eventProperties)
                AdProcessType.LOAD -> getInstance()?.track("AD_Inter_load", eventProperties)
                AdProcessType.LOAD_FAILED -> {
                    // JSONObject.put with a null value removes the key. A null errorCode or
                    // errorMsg therefore omits that property instead of sending null.
                    eventProperties.put("w_error_code", errorCode)
                    eventProperties.put("w_error_msg", errorMsg)
                    getInstance()?.track("AD_Inter_loadfailed", eventProperties)
                }

                AdProcessType.FILL -> {
                    // The same time argument lands under w_fill here and under w_fillfailed in the
                    // FILL_FAILED branch.
                    eventProperties.put("w_fill", time)
                    getInstance()?.track("AD_Inter_fill", eventProperties)
                }

                AdProcessType.FILL_FAILED -> {
                    eventProperties.put("w_fillfailed", time)
                    getInstance()?.track("AD_Inter_fillfailed", eventProperties)
                }

                AdProcessType.SHOW -> {
                    // showType is sent on SHOW, COMPLETED, CLICK and CLOSE. Passing null omits
                    // w_show.
                    eventProperties.put("w_show", showType)
                    getInstance()?.track("AD_Inter_show", eventProperties)
                }

                AdProcessType.SHOW_FAILED -> {
                    eventProperties.put("w_error_code", errorCode)
                    eventProperties.put("w_error_msg", errorMsg)
                    getInstance()?.track("AD_Inter_showfailed", eventProperties)
                }

                AdProcessType.COMPLETED -> {
                    eventProperties.put("w_show", showType)
                    getInstance()?.track("AD_Inter_completed", eventProperties)
                }

                AdProcessType.CLICK -> {
                    eventProperties.put("w_show", showType)
                    getInstance()?.track("AD_Inter_click", eventProperties)
                }

                AdProcessType.CLOSE -> {
                    eventProperties.put("w_show", showType)
                    getInstance()?.track("AD_Inter_close", eventProperties)
                }
                else -> {}
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same branch structure and property keys as trackInterAd, with the AD_RV_ prefix and a
     * showType default of 1. The other arguments have no defaults and must be passed explicitly.
     */
    fun trackRVAd(
        type: AdProcessType,
        time: Float?,
        errorCode: Int?,
        errorMsg: String?,
        showType: Int? = 1
    ) {
        val eventProperties = JSONObject()
        try {
            when (type) {
                AdProcessType.REQUEST -> getInstance()?.track("AD_RV_request", eventProperties)
                AdProcessType.LOAD -> getInstance()?.track("AD_RV_load", eventProperties)
                AdProcessType.LOAD_FAILED -> {
                    eventProperties.put("w_error_code", errorCode)
                    eventProperties.put("w_error_msg", errorMsg)
                    getInstance()?.track("AD_RV_loadfailed", eventProperties)
                }

                AdProcessType.FILL -> {
                    eventProperties.put("w_fill", time)
                    getInstance()?.track("AD_RV_fill", eventProperties)
                }

                AdProcessType.FILL_FAILED -> {
                    eventProperties.put("w_fillfailed", time)
                    getInstance()?.track("AD_RV_fillfailed", eventProperties)
                }

                AdProcessType.SHOW -> {
                    eventProperties.put("w_show", showType)
                    getInstance()?.track("AD_RV_show", eventProperties)
                }

                AdProcessType.SHOW_FAILED -> {
                    eventProperties.put("w_error_code", errorCode)
                    eventProperties.put("w_error_msg", errorMsg)
                    getInstance()?.track("AD_RV_showfailed", eventProperties)
                }

                AdProcessType.COMPLETED -> {
                    eventProperties.put("w_show", showType)
                    getInstance()?.track("AD_RV_completed", eventProperties)
                }

                AdProcessType.CLICK -> {
                    eventProperties.put("w_show", showType)
                    getInstance()?.track("AD_RV_click", eventProperties)
                }

                AdProcessType.CLOSE -> {
                    eventProperties.put("w_show", showType)
                    getInstance()?.track("AD_RV_close", eventProperties)
                }
                else -> {}
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Every argument after type has a default, so omitted values send 0f, 0 or "default" rather
     * than dropping the key. COMPLETED, CLICK and CLOSE send no properties, so showType 4 only
     * appears on SHOW.
     */
    fun trackAdSplash(
        type: AdProcessType,
        time: Float? = 0f,
        errorCode: Int? = 0,
        errorMsg: String? = "default",
        showType: Int? = 4
    ) {
        val eventProperties = JSONObject()
        try {
            when (type) {
                AdProcessType.REQUEST -> getInstance()?.track("AD_Splash_request", eventProperties)
                AdProcessType.LOAD -> getInstance()?.track("AD_Splash_load", eventProperties)
                AdProcessType.LOAD_FAILED -> {
                    eventProperties.put("w_error_code", errorCode)
                    eventProperties.put("w_error_msg", errorMsg)
                    getInstance()?.track("AD_Splash_loadfailed", eventProperties)
                }

                AdProcessType.FILL -> {
                    eventProperties.put("w_fill", time)
                    getInstance()?.track("AD_Splash_fill", eventProperties)
                }

                AdProcessType.FILL_FAILED -> {
                    // A failing put here skips the track call below it, as in the other ad
                    // methods.
                    eventProperties.put("w_fillfailed", time)

                    getInstance()?.track("AD_Splash_fillfailed", eventProperties)
                }

                AdProcessType.SHOW -> {
                    eventProperties.put("w_show", showType)
                    getInstance()?.track("AD_Splash_show", eventProperties)
                }

                AdProcessType.SHOW_FAILED -> {
                    eventProperties.put("w_error_code", errorCode)
                    eventProperties.put("w_error_msg", errorMsg)
                    getInstance()?.track("AD_Splash_showfailed", eventProperties)
                }

                AdProcessType.COMPLETED -> getInstance()?.track("AD_Splash_completed", eventProperties)

                AdProcessType.CLICK -> getInstance()?.track("AD_Splash_click", eventProperties)

                AdProcessType.CLOSE -> getInstance()?.track("AD_Splash_close", eventProperties)
                else->{}
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same shape as trackAdSplash with the AD_Native_ prefix and a showType default of 5.
     * COMPLETED, CLICK and CLOSE carry no properties.
     */
    fun trackAdNative(
        type: AdProcessType,
        time: Float? = 0f,
        errorCode: Int? = 0,
        errorMsg: String? = "default",
        showType: Int? = 5
    ) {
        val eventProperties = JSONObject()
        try {
            when (type) {
                AdProcessType.REQUEST -> getInstance()?.track("AD_Native_request", eventProperties)
                AdProcessType.LOAD -> getInstance()?.track("AD_Native_load", eventProperties)
                AdProcessType.LOAD_FAILED -> {
                    eventProperties.put("w_error_code", errorCode)
                    eventProperties.put("w_error_msg", errorMsg)
                    getInstance()?.track("AD_Native_loadfailed", eventProperties)
                }

                AdProcessType.FILL -> {
                    eventProperties.put("w_fill", time)
                    getInstance()?.track("AD_Native_fill", eventProperties)
                }

                AdProcessType.FILL_FAILED -> {
                    eventProperties.put("w_fillfailed", time)
                    getInstance()?.track("AD_Native_fillfailed", eventProperties)
                }

                AdProcessType.SHOW -> {
                    eventProperties.put("w_show", showType)
                    getInstance()?.track("AD_Native_show", eventProperties)
                }

                AdProcessType.SHOW_FAILED -> {
                    eventProperties.put("w_error_code", errorCode)
                    eventProperties.put("w_error_msg", errorMsg)
                    getInstance()?.track("AD_Native_showfailed", eventProperties)
                }

                AdProcessType.COMPLETED -> getInstance()?.track("AD_Native_completed", eventProperties)

                AdProcessType.CLICK -> getInstance()?.track("AD_Native_click", eventProperties)

                AdProcessType.CLOSE -> getInstance()?.track("AD_Native_close", eventProperties)
                else -> {}
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Banner ads report only LOAD, SHOW and CLOSE, with no properties. Any other step is ignored.
     */
    fun trackBannerAd(type: AdProcessType) {
        val eventProperties = JSONObject()
        try {
            when (type) {
                AdProcessType.LOAD -> getInstance()?.track("AD_Banner_load", eventProperties)
                AdProcessType.SHOW -> getInstance()?.track("AD_Banner_show", eventProperties)
                AdProcessType.CLOSE -> getInstance()?.track("AD_Banner_close", eventProperties)
                else -> {}
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the ad lifecycle methods, track sits outside the try. A failing put still sends the
     * event with the keys added before the failure: a NaN revenue sends w_type and w_source but
     * not w_revenue or w_currency.
     */
    fun trackAdRevenue(
        type: Int,
        source: String,
        revenue: Double,
        currency: String
    ) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("w_type", type)
            eventProperties.put("w_source", source)
            eventProperties.put("w_revenue", revenue)
            eventProperties.put("w_currency", currency)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getInstance()?.track("AD_Revenue", eventProperties)
    }


    /**
     * Marks the start of a purchase. It pairs with the success, failure and revenue events that
     * follow and share the w_product_id key.
     */
    fun trackBillingPurchaseRequest(
        productId: String
    ) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("w_product_id", productId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The event is sent even if the put failed, just without w_product_id.
        getInstance()?.track("Billing_purchase_request", eventProperties)
    }


    fun trackBillingPurchaseSuccess(
        productId: String
    ) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("w_product_id", productId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getInstance()?.track("Billing_purchase_success", eventProperties)
    }


    /**
     * errorType and errorMsg are sent as given. The keys match those in
     * trackBillingPurchaseRevenue's neighbours, so failures can be grouped by product.
     */
    fun trackBillingPurchaseFailed(
        productId: String,
        errorType: String,
        errorMsg: String
    ) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("w_product_id", productId)
            eventProperties.put("w_error_type", errorType)
            eventProperties.put("w_error_msg", errorMsg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getInstance()?.track("Billing_purchase_failed", eventProperties)
    }


    /**
     * productId itself is not sent. It is only used to look up a configured price for w_d_revenue
     * next to the reported revenue.
     */
    fun trackBillingPurchaseRevenue(
        productId: String,
        type: Int,
        revenue: Double,
        currency: String
    ) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("w_type", type)
            eventProperties.put("w_revenue", revenue)
            eventProperties.put("w_currency", currency)
            // w_d_revenue is added only when sdkConfig, its productPriceMap and the key all exist;
            // otherwise the event goes out without it. A key mapped to null also ends up omitted
            // because put removes it.
            if (WCommercialSDK.sdkConfig != null && WCommercialSDK.sdkConfig!!.productPriceMap != null && WCommercialSDK.sdkConfig!!.productPriceMap!!.containsKey(productId)) {
                eventProperties.put(
                    "w_d_revenue",
                    WCommercialSDK.sdkConfig!!.productPriceMap!![productId]
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getInstance()?.track("Billing_Revenue", eventProperties)
    }


    /**
     * Reports a self ad impression by package and creative name. trackAdSelfClick below uses the
     * same keys for clicks.
     */
    fun trackAdSelfShow(
        packName: String,
        creativeName: String
    ) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("w_package", packName)
            eventProperties.put("w_creative", creativeName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // As in the other property methods, the event is sent even if a put failed.
        getInstance()?.track("AD_Self_show", eventProperties)
    }


    /**
     * Uses the same keys as trackAdSelfShow, so impressions and clicks can be matched by package
     * and creative.
     */
    fun trackAdSelfClick(
        packName: String,
        creativeName: String
    ) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("w_package", packName)
            eventProperties.put("w_creative", creativeName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getInstance()?.track("AD_Self_click", eventProperties)
    }

    /**
     * Sends no properties, so there is nothing to fail and no try block.
     */
    fun trackAdCardRequest() {
        val eventProperties = JSONObject()
        getInstance()?.track("AD_CARD_request", eventProperties)
    }

    /**
     * showType has no default here, unlike the ad lifecycle methods.
     */
    fun trackAdCardShow(showType: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("w_show", showType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getInstance()?.track("AD_CARD_show", eventProperties)
    }

    /**
     * Uses the same error keys as the ad LOAD_FAILED and SHOW_FAILED branches.
     */
    fun trackAdCardShowFailed(errorCode: Int, errorMsg: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("w_error_code", errorCode)
            eventProperties.put("w_error_msg", errorMsg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getInstance()?.track("AD_CARD_showfailed", eventProperties)
    }

    /**
     * Uses the same w_show key as trackAdCardShow.
     */
    fun trackAdCardClick(showType: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("w_show", showType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getInstance()?.track("AD_CARD_click", eventProperties)
    }

    //初始化SDK
    fun trackSDKInit(sdkType: String) {
        // Called from init with "ta". When called while instance is still null but the config
        // exists, getInstance first runs the whole init, which sends its own "ta" event, and then
        // this event is sent.
        val eventProperties = JSONObject()
        try {
            eventProperties.put("w_sdk_type", sdkType)
            // Elapsed time since sdkStartTimeMills. With a start of 10_000 and a current time of
            // 10_480 this is 480.
            eventProperties.put("w_start_time", System.currentTimeMillis() - sdkStartTimeMills)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getInstance()?.track("SDK_Init", eventProperties)
    }

}
