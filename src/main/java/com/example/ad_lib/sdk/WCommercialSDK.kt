/*
 * Acts as the single entry point a host app calls for ads, billing, push messaging, reviews,
 * vibration, advertising ID and Facebook login, mostly by forwarding to other managers. Setup
 * happens in two steps: init stores the Application, reads the bundled JSON config and starts
 * analytics, billing and the online-parameter request, then registerSDKCallBack keeps the Activity
 * and callback and starts AdManager. The isInit and isInitAd flags gate later calls, with most ad
 * methods quietly doing nothing or reporting failure until isInitAd is set. Interstitial and card
 * requests pass trigger counters stored in SpUtils through online policy arrays before showing,
 * and every failed request goes to the callback and to analytics.
 */
package com.example.ad_lib.sdk

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.applovin.sdk.AppLovinSdk
import com.example.ad_lib.ad.AdManager
import com.example.ad_lib.ad.CardAdManager
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.ad.base.AdFactory
import com.example.ad_lib.bean.FaceBookInfo
import com.example.ad_lib.bean.SDKConfig
import com.example.ad_lib.bean.WCardAdSize
import com.example.ad_lib.biling.BillingManager
import com.example.ad_lib.biling.models.ProductInfo
import com.example.ad_lib.biling.models.PurchaseInfo
import com.example.ad_lib.dialog.CustomDialog
import com.example.ad_lib.net.NetworkManager
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.review.WReviewManager
import com.example.ad_lib.third_login.FaceBookLoginManager
import com.example.ad_lib.utils.AdProcessType
import com.example.ad_lib.utils.GAIDUtils
import com.example.ad_lib.utils.JsonUtils
import com.example.ad_lib.utils.log
import com.example.ad_lib.utils.SpUtils
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.example.ad_lib.utils.ThreadUtils
import com.example.ad_lib.utils.ToastUtils
import com.example.ad_lib.utils.VibrateUtils
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.ironsource.mediationsdk.IronSource

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.ref.SoftReference

import org.json.JSONObject

object WCommercialSDK {
    private var isInitAd = false // 广告业务SDK是否已经初始化完成
    private var isInit = false // SDK是否已经初始化完成
    /**
     * Being lateinit, reading this before init assigns it throws, which is why the vibrate, GAID
     * and login methods check isInit first.
     */
    lateinit var mApplication: Application
    /**
     * Receives the show-failure notices from the card, reward and interstitial methods; null until
     * registerSDKCallBack gets past its isInit check.
     */
    var mWCommercialAdCallBack: WCommercialSDKCallBack? = null

    /**
     * Loaded lazily by getSdkConfig and only written there, so outside code can read it but not
     * replace it.
     */
    internal var sdkConfig: SDKConfig? = null
        private set

    // 页面Activity软引用
    var activityRef = SoftReference<Activity>(null)


    /**
     * Runs once per process: a second call returns at once, even when the first failed to load the
     * config.
     */
    fun init(application: Application) {
        if (isInit) {
            return
        }
        ThinkingAnalyticsSDKUtils.sdkStartTimeMills = System.currentTimeMillis()
        // The flag is set before the config is read, so a missing or broken config still counts as
        // initialized, and registerSDKCallBack later tries the config read again.
        isInit = true
        this.mApplication = application

        // The network listener and the advertising-ID fetch start before the config check, so they
        // run even when init then stops for lack of config.
        NetworkManager.startListeningNetwork()
        GAIDUtils.getAdvertisingIdInfoAsyn(mApplication)

        getSdkConfig()
        if (null == sdkConfig) {
            log("init SDK fail, config null")
            return
        }
        // Analytics, splash lifecycle hooks and billing setup are posted to the UI thread, while
        // the counter reset and online-config request go to the thread pool; these methods make no
        // promise about which batch finishes first.
        ThreadUtils.runOnUIThread {
            initThinkingAnalyticsSDK()
            SplashManager.registerActivityLifecycleCallbacks()
            BillingManager.initConfig(application, sdkConfig?.gpConfig)
        }
        ThreadUtils.runOnThreadPool {
            resetAdCount()
            BMSSerViceModule.requestInfoConfig()
        }
    }


    /**
     * Needs init first; once the ads are started, any later call is ignored, so the Activity and
     * callback from the first successful call stay in place.
     */
    fun registerSDKCallBack(activity: Activity, adCallBack: WCommercialSDKCallBack) {
        if (!isInit) {
            log("WCommercialSDK must call init() first")
            return
        }
        if (isInitAd) {
            return
        }
        // isInitAd is set only once the config is there, so a registration that did not reach
        // AdManager.init leaves the ads unready and a later registration tries again.
        activityRef = SoftReference(activity)
        mWCommercialAdCallBack = adCallBack
        // A failed read in init leaves sdkConfig null, so the config is read once more here before
        // giving up.
        if (null == sdkConfig) {
            getSdkConfig()
        }
        if (null == sdkConfig) {
            log("init SDK fail, config null")
            return
        }
        isInitAd = true
        ThreadUtils.runOnUIThread {
            // The non-null assertion holds because the check above returned whenever sdkConfig was
            // null.
            AdManager.init(activity, sdkConfig!!, AdFactory())
        }
    }


    // 用于埋点
    private fun initThinkingAnalyticsSDK() {
        // Analytics starts only when the config has a thConfig section; without it neither init
        // nor auto-tracking runs.
        val thConfig = sdkConfig?.thConfig
        if (null != thConfig) {
            ThinkingAnalyticsSDKUtils.initThinkingAnalyticsSDK(mApplication, thConfig)
            ThinkingAnalyticsSDKUtils.enableAutoTrack()
        }
    }


    // 用于监测adjust归因
    fun initAdjust() {
        // Does nothing when no config has been loaded, and it reads mApplication, so init must
        // have run first.
        if (null != sdkConfig) {
            val ajConfig = sdkConfig!!.ajConfig
            val adJustConfig = AdjustConfig(mApplication, ajConfig.token, AdjustConfig.ENVIRONMENT_PRODUCTION)
            // The app secret is set only when the key array holds exactly five values, which it
            // passes in order; any other length leaves Adjust without a secret.
            if (ajConfig.key.size == 5) {
                adJustConfig.setAppSecret(
                    ajConfig.key[0],
                    ajConfig.key[1],
                    ajConfig.key[2],
                    ajConfig.key[3],
                    ajConfig.key[4]
                )
            }
            // Each attribution change writes the Adjust device id, possibly null, into the
            // analytics user properties under adjust_id.
            adJustConfig.setOnAttributionChangedListener { attribution ->
                log("Adjust onAttributionChangedListener $attribution")
                val jsonObject = JSONObject()
                jsonObject.put("adjust_id", attribution?.adid)
                StatisticsUtils.trackUserProperty(jsonObject)
            }

            Adjust.onCreate(adJustConfig)
            log("Adjust 初始化成功")
            ThinkingAnalyticsSDKUtils.trackSDKInit("adjust")
            // Each call registers a new callbacks instance, so calling initAdjust twice sends
            // every resume and pause to Adjust twice.
            mApplication.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
        }

    }


    /**
     * Forwards activity resume and pause to Adjust so it can follow sessions; the other lifecycle
     * hooks are left empty.
     */
    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
    }


    /**
     * 获取SDK配置
     */
    fun getSdkConfig(): SDKConfig? {
        // Returns the cached config when there is one; otherwise it reads the asset and parses it,
        // and a null parse result leaves the cache empty so the next call tries again.
        if (null == sdkConfig) {
            val stringBuilder = StringBuilder()
            try {
                // Lines are joined without newlines, which is harmless for JSON. If an IOException
                // occurs, whatever was read so far, possibly nothing, is still handed to the
                // parser below, and the streams opened here are not closed.
                val inputStream: InputStream = mApplication.resources.assets.open("sdk_config.json")
                val inputStreamReader = InputStreamReader(inputStream)
                val reader = BufferedReader(inputStreamReader)
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
                reader.close()
                inputStreamReader.close()
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            sdkConfig = JsonUtils.fromJson(stringBuilder.toString(), SDKConfig::class.java)
        }
        return sdkConfig
    }


    /**
     * Zeroes the interstitial trigger and display counters on each init, so interstitial start and
     * cap rules count from the app launch. The card counters are not reset here.
     */
    private fun resetAdCount() {
        SpUtils.obtain().save("KEY_INTER_TRIGGER_TIMES", 0)
        SpUtils.obtain().save(SpUtils.KEY_INTER_DISPLAY_TIMES, 0)
        log("插屏广告数据重置")
    }

    /**
     * 展示MAX 测试工具页
     */
    fun showMediationDebugger() {
        // Uses mApplication, so it needs init to have run.
        AppLovinSdk.getInstance(mApplication).showMediationDebugger()
    }


    /**
     * Location 0 is the default banner position passed to AdManager.
     */
    fun showBannerAd() {
        showBannerAd(0)
    }

    /**
     * 展示横幅广告
     */
    fun showBannerAd(location: Int) {
        // The SHOW analytics event is recorded when the banner call is posted, not when an ad
        // actually appears.
        if (isInitAd) {
            ThreadUtils.runOnUIThread {
                AdManager.showBannerAd(location)
                ThinkingAnalyticsSDKUtils.trackBannerAd(AdProcessType.SHOW)

            }
        }

    }


    //  隐藏横幅广告
    fun hideBannerAd() {
        if (isInitAd) {
            ThreadUtils.runOnUIThread {
                AdManager.hideBannerAd()
            }
        }

    }


    /**
     * Time of the last accepted card request, used by the 800 ms repeat-tap check below.
     */
    private var lastTriggerCardAdMills = 0L

    //  展示卡片广告
    fun showCardAd(
        size: WCardAdSize,
        leftMargin: Int,
        topMargin: Int,
        rightMargin: Int,
        bottomMargin: Int,
        rotate: Float
    ) {
        // 如果是狂点，不执行
        if (System.currentTimeMillis() - lastTriggerCardAdMills < CLICK_LIMIT_TIME) {
            log("卡片广告请求 去重")
            return
        }
        // The timestamp is updated before any policy check, so a request rejected by policy still
        // blocks the next 800 ms.
        lastTriggerCardAdMills = System.currentTimeMillis()

        log("客户端 -> SDK 请求卡片广告")
        ThinkingAnalyticsSDKUtils.trackAdCardRequest()
        //  当前次数 + 1
        val currentTriggerTimes = SpUtils.obtain().getInt("KEY_CARD_TRIGGER_TIMES", 0) + 1
        log("【卡片广告】触发，触发次数：$currentTriggerTimes")
        // The trigger count is stored before the isInitAd check, so requests made before the ads
        // are ready still move the start and interval counting forward.
        SpUtils.obtain().save("KEY_CARD_TRIGGER_TIMES", currentTriggerTimes)
        if (isInitAd) {
            val cardConfig = BMSSerViceModule.getCardConfig()
            // The policy must have at least four ints in this order: switch, start count,
            // interval, display cap. Any extra values are ignored.
            if (cardConfig == null || cardConfig.size < 4) {
                val errorMsg = "【卡片广告】策略为空或者有误，不展示！"
                log(errorMsg)
                mWCommercialAdCallBack?.onCardAdShowFail(errorMsg)
                return
            }
            log("【卡片广告】线上参数：$cardConfig")
            // The start rule needs more triggers than the start count: with start 2, triggers 1
            // and 2 are rejected and trigger 3 is the first that can show. A start count of 0
            // turns the rule off.
            val adSwitch = cardConfig[0] // 开关
            val adStartTimes = cardConfig[1] // 从第几次开始展示
            val adInterTimes = cardConfig[2] // 每隔几次展示
            val adDisplayTimes =
                cardConfig[3] // 展示上限
            //  开关
            if (adSwitch == 0) {
                log("【卡片广告】触发展示失败 开关：0-关闭广告位")
                ThinkingAnalyticsSDKUtils.trackAdCardShowFailed(999999, "ad switch 0 by bms")
                mWCommercialAdCallBack?.onCardAdShowFail("【卡片广告】触发展示失败 开关：0-关闭广告位")
                return
            }
            //  开始展示次数
            if (adStartTimes != 0 && currentTriggerTimes < (adStartTimes + 1)) {
                val msg = "【卡片广告】触发展示失败 需要触发" + adStartTimes + "次后才开始展示，目前触发次数：" + currentTriggerTimes
                log(msg)
                ThinkingAnalyticsSDKUtils.trackAdCardShowFailed(999999, "ad start times by bms")
                mWCommercialAdCallBack?.onCardAdShowFail(msg)
                return
            }
            //  间隔次数校验
            if (adInterTimes != 0) {
                // A show is allowed on every (interval + 1)-th trigger, counted from the first
                // trigger after the start count. With start 2 and interval 1, trigger 3 gives
                // (3-2-1)%2=0 and shows, trigger 4 gives 1 and is rejected, and trigger 5 shows.
                val currentInter = (currentTriggerTimes - adStartTimes - 1) % (adInterTimes + 1)
                if (currentInter != 0) {
                    val msg =
                        "【卡片广告】触发展示失败 展示间隔需>" + adInterTimes + "次, 目前间隔：" + currentInter
                    log(msg)
                    ThinkingAnalyticsSDKUtils.trackAdCardShowFailed(
                        999999,
                        "ad diaPlay inter times by bms"
                    )
                    mWCommercialAdCallBack?.onCardAdShowFail(msg)
                    return
                }
            }
            //  展示上限
            if (adDisplayTimes != 0) {
                //  从sp中获取展示次数
                val cardDisplayTimes =
                    SpUtils.obtain().getInt(SpUtils.KEY_CARD_DISPLAY_TIMES, 0)
                // The card limit rejects once the stored count reaches the limit. With limit 3, the
                // request is rejected at a stored count of 3.
                if (cardDisplayTimes >= adDisplayTimes) {
                    val msg = "【卡片广告】触发展示失败 已达展示上限" + adDisplayTimes + " , 目前展示次数：" + cardDisplayTimes
                    log(msg)
                    ThinkingAnalyticsSDKUtils.trackAdCardShowFailed(999999, "ad diaPlay limit by bms")
                    mWCommercialAdCallBack?.onCardAdShowFail(msg)
                    return
                }
            }
            //  符合展示条件 执行广告业务层展示代码
            log("【卡片广告】满足触发条件！！！")
            // Layout values go into CardAdManager's shared fields before showCustomCardAd is
            // called, so the card is drawn with this request's size, margins and rotation. The
            // card display count is only read in this method, never increased.
            ThreadUtils.runOnUIThread {
                CardAdManager.mCardAdSize = size
                CardAdManager.mLeftMargin = leftMargin
                CardAdManager.mTopMargin = topMargin
                CardAdManager.mRightMargin = rightMargin
                CardAdManager.mBottomMargin = bottomMargin
                CardAdManager.mRotate = rotate

                AdManager.showCustomCardAd()
            }
        } else {
            mWCommercialAdCallBack?.onCardAdShowFail("卡片广告请求展示失败：商业化SDK未初始化完成")
            log("卡片广告请求展示失败：商业化SDK未初始化完成")
        }
    }

    //  隐藏卡片广告
    fun hideCardAd() {
        if (isInitAd) {
            ThreadUtils.runOnUIThread {
                AdManager.hideCardAd()
            }
        }
    }

    /**
     * Time of the last accepted reward request; each ad type has its own timestamp, so a card tap
     * does not block a reward tap.
     */
    private var lastTriggerRewardMills = 0L

    /**
     * 展示激励视频广告
     */
    fun showRewardAd() {
        // 如果是狂点，不执行
        if (System.currentTimeMillis() - lastTriggerRewardMills < CLICK_LIMIT_TIME) {
            log("激励视频广告请求 去重")
            return
        }
        // A reward ad has no count policy here: after the repeat-tap check and isInitAd, the
        // loading dialog and ad request always follow.
        lastTriggerRewardMills = System.currentTimeMillis()

        log("客户端 -> SDK 请求激励视频广告")
        ThinkingAnalyticsSDKUtils.trackRVAd(AdProcessType.REQUEST, 0F, 0, "default")
        if (isInitAd) {
            // The loading dialog stays open until hideLoadingDialog is called.
            showLoadingDialog()
            ThreadUtils.runOnUIThread {
                AdManager.showRewardAd()
            }
        } else {
            mWCommercialAdCallBack?.onRewardVideoShowFail("激励视频广告请求展示失败：商业化SDK未初始化完成")
            ThinkingAnalyticsSDKUtils.trackRVAd(
                AdProcessType.SHOW_FAILED,
                0F,
                999999,
                "激励视频广告请求展示失败：商业化SDK未初始化完成"
            )
            log("激励视频广告请求展示失败：商业化SDK未初始化完成")
        }
    }


    /**
     * Time of the last accepted interstitial request for the 800 ms repeat-tap check.
     */
    private var lastTriggerInterMills = 0L

    /**
     * 展示插屏广告
     */
    fun showInterAd() {
        // 如果是狂点，不执行
        if (System.currentTimeMillis() - lastTriggerInterMills < CLICK_LIMIT_TIME) {
            log("插屏广告请求 去重")
            return
        }
        lastTriggerInterMills = System.currentTimeMillis()

        log("客户端 -> SDK 请求插屏广告")
        ThinkingAnalyticsSDKUtils.trackInterAd(AdProcessType.REQUEST, 0F, 0, "default")
        //  插屏广告触发策略
        //  当前次数 + 1
        val curTriggerTimes = SpUtils.obtain().getInt("KEY_INTER_TRIGGER_TIMES", 0) + 1
        // The trigger count is stored before the isInitAd and policy checks, and resetAdCount sets
        // it back to 0 on each init.
        SpUtils.obtain().save("KEY_INTER_TRIGGER_TIMES", curTriggerTimes)

        if (isInitAd) {
            val interConfig = BMSSerViceModule.getInterConfig()
            if (interConfig == null || interConfig.size < 4) {
                val msg = "插屏广告请求展示失败：插屏配置有误"
                mWCommercialAdCallBack?.onInterstitialShowFail(msg)
                ThinkingAnalyticsSDKUtils.trackInterAd(
                    AdProcessType.SHOW_FAILED,
                    0F,
                    999999,
                    msg
                )
                log(msg)
                return
            }
            // Unlike the card rule, the start check passes once the trigger count equals the start
            // count: with start 2, trigger 1 is rejected and trigger 2 can show.
            val adSwitch = interConfig[0] // 开关
            val adStartTimes = interConfig[1] // 从第几次开始展示
            val adInterTimes = interConfig[2] // 每隔几次展示（一次的话为每次都展示）
            val adDisplayTimes = interConfig[3] // 展示上限
            //  开关
            if (adSwitch == 0) {
                val msg = "插屏广告请求展示失败：插屏开关【关】"
                mWCommercialAdCallBack?.onInterstitialShowFail(msg)
                ThinkingAnalyticsSDKUtils.trackInterAd(
                    AdProcessType.SHOW_FAILED,
                    0F,
                    999999,
                    "ad switch 0 by bms"
                )
                log(msg)
                return
            }
            //  开始展示间隔
            if (adStartTimes != 0 && curTriggerTimes < adStartTimes) {
                val msg =
                    "插屏广告请求展示失败：开始展示间隔次数不足 目前：" + curTriggerTimes + " 目标：" + adStartTimes
                mWCommercialAdCallBack?.onInterstitialShowFail(msg)
                ThinkingAnalyticsSDKUtils.trackInterAd(
                    AdProcessType.SHOW_FAILED,
                    0F,
                    999999,
                    "ad start times by bms"
                )
                log(msg)
                return
            }
            //  间隔展示
            if (adInterTimes != 0) {
                // The interval is counted from the start count itself. With start 2 and interval
                // 3, trigger 2 gives 0 and shows, triggers 3 and 4 are rejected, and trigger 5
                // shows. With start 0 and interval 1, every trigger shows.
                val displayInter = (curTriggerTimes - adStartTimes) % adInterTimes
                if (displayInter != 0) {
                    val msg =
                        "插屏广告请求展示失败：展示间隔次数不足 目前：" + displayInter + " 目标：" + adInterTimes
                    mWCommercialAdCallBack?.onInterstitialShowFail(msg)
                    ThinkingAnalyticsSDKUtils.trackInterAd(
                        AdProcessType.SHOW_FAILED,
                        0F,
                        999999,
                        "ad diaPlay inter times by bms"
                    )
                    log(msg)
                    return
                }
            }
            //  展示上限
            if (adDisplayTimes != 0) {
                //  从sp中获取展示次数
                val interDisplayTimes =
                    SpUtils.obtain().getInt(SpUtils.KEY_INTER_DISPLAY_TIMES, 0)
                // Display count 3 with a cap of 3 is rejected. The count is only read here, and
                // resetAdCount clears it on each init.
                if (interDisplayTimes >= adDisplayTimes) {
                    val msg = "插屏广告请求展示失败：展示上限"
                    mWCommercialAdCallBack?.onInterstitialShowFail(msg)
                    ThinkingAnalyticsSDKUtils.trackInterAd(
                        AdProcessType.SHOW_FAILED,
                        0F,
                        999999,
                        "ad diaPlay limit by bms"
                    )
                    log(msg)
                    return
                }
            }

            //  执行广告业务层展示代码
            showLoadingDialog()
            // The dialog is posted first, so on the UI thread it opens before the interstitial
            // request runs.
            ThreadUtils.runOnUIThread {
                AdManager.showInterAd()
            }
        } else {
            mWCommercialAdCallBack?.onInterstitialShowFail("插屏广告请求展示失败：商业化SDK未初始化完成")
            ThinkingAnalyticsSDKUtils.trackInterAd(
                AdProcessType.SHOW_FAILED,
                0F,
                999999,
                "插屏广告请求展示失败：商业化SDK未初始化完成"
            )
            log("插屏广告请求展示失败：商业化SDK未初始化完成")
        }
    }


    //  获取在线参数
    fun getOnlineConfig(): String {
        // An empty string means no online config has been received yet.
        return BMSSerViceModule.getInfoConfig() ?: ""
    }


    private var loadingDialog: CustomDialog? = null
    /**
     * The dialog is created once from whatever Activity activityRef holds at the time and then
     * reused. If the reference was never set or has been cleared, nothing is shown.
     */
    private fun showLoadingDialog() {
        ThreadUtils.runOnUIThread {
            try {
                val activity = activityRef.get()
                activity?.let {
                    if (null == loadingDialog) {
                        loadingDialog = CustomDialog(it)
                    }
                    // The isShowing check stops repeated requests from opening the same dialog
                    // again.
                    if (null != loadingDialog && !loadingDialog!!.isShowing) {
                        loadingDialog?.show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun hideLoadingDialog() {
        ThreadUtils.runOnUIThread { loadingDialog?.dismiss() }
    }


    /**
     * 购买商品：消耗型
     */
    fun purchase(activity: Activity, productId: String) {
        // Unlike subscribe, a consumable purchase shows the loading dialog first; it stays open
        // until hideLoadingDialog is called.
        showLoadingDialog()
        BillingManager.purchase(activity, productId)
    }

    /**
     * 购买商品：非消耗型、订阅型
     */
    fun subscribe(activity: Activity, productId: String) {
        BillingManager.subscribe(activity, productId)
    }

    /**
     * 非消耗型是否已经购买
     */
    fun isNonConsumablePurchased(productId: String): Boolean {
        return BillingManager.isNonConsumablePurchased(productId)
    }


    /**
     * 获取商品详情列表
     */
    fun getProductList(): List<ProductInfo> {
        return BillingManager.productList
    }


    /**
     * 获取用户已购列表
     */
    fun getPurchaseInfoList(): List<PurchaseInfo> {
        return BillingManager.purchaseInfoList
    }


    /**
     * 获取Review 请求从而触发
     */
    fun requestReview(activity: Activity) {
        WReviewManager.requestReviewFlow(activity)
    }


    var messageIntent: Intent? = null

    /**
     * 初始化 FCM
     */
    fun initFirebaseMessage(activity: Activity, messageIntent: Intent) {
        // The intent is kept on this object for later use. The FCM token request runs
        // asynchronously and its result is only logged, while the permission prompt below starts
        // right away.
        this.messageIntent = messageIntent
        Firebase.messaging.token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                log("Fetching FCM registration token failed ${task.exception}")
                return@addOnCompleteListener
            }
            // Get new FCM registration token
            val token = task.result
            // Log
            log("Fetching FCM registration token: $token")
        }
        askNotificationPermission(activity)
    }


    /**
     * 通知权限申请
     */
    private fun askNotificationPermission(activity: Activity) {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asks only on API 33 and above, and only when the permission is missing. The answer
            // arrives through the Activity, which has to pass it on to onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    REQUEST_POST_NOTIFICATIONS_CODE
                )
            }
        }
    }

    /**
     * Request code that ties the permission answer to the notification request.
     */
    private const val REQUEST_POST_NOTIFICATIONS_CODE = 999


    /**
     * 通知 监听权限回调
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (REQUEST_POST_NOTIFICATIONS_CODE == requestCode) {
            // Only the first result is checked, since exactly one permission is requested; an
            // empty array, as when the request is cancelled, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast("Notifications permission granted")
            } else {
                ToastUtils.showToast("FCM can't post notifications without POST_NOTIFICATIONS permission")
            }
        }
    }


    /**
     * 生命周期回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //  Faebook
        FaceBookLoginManager.mCallbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The host Activity must call onResume and onPause itself, because IronSource is not hooked
     * into the lifecycle here.
     */
    fun onResume(activity: Activity) {
        IronSource.onResume(activity)
    }

    fun onPause(activity: Activity) {
        IronSource.onPause(activity)
    }

    /**
     * Undoes the billing connection and network listener that init started. isInit stays true, so
     * a later init call returns early and does not start them again.
     */
    fun onDestroy() {
        BillingManager.releaseBilling()
        NetworkManager.unregisterNetworkCallBack()
    }


    /**
     * Minimum gap in milliseconds between accepted card, reward or interstitial requests.
     */
    private const val CLICK_LIMIT_TIME = 800L


    //  震动
    fun vibrate(milliseconds: Long) {
        if (!isInit) {
            log("WCommercialSDK must call init() first")
            return
        }
        VibrateUtils.vibrate(mApplication, milliseconds)
    }

    fun vibrate(pattern: LongArray, repeat: Int) {
        if (!isInit) {
            log("WCommercialSDK must call init() first")
            return
        }
        VibrateUtils.vibrate(mApplication, pattern, repeat)
    }

    fun vibrateCancel() {
        if (!isInit) {
            log("WCommercialSDK must call init() first")
            return
        }
        VibrateUtils.vibrateCancel(mApplication)
    }


    fun getGaId(): String {
        if (!isInit) {
            log("WCommercialSDK must call init() first")
            return ""
        }
        // Returns an empty string before init, or while the advertising ID fetched at init is not
        // available.
        return GAIDUtils.getGaId() ?: ""
    }


    /**
     * FaceBook一键登录
     */
    fun loginFB() {
        if (!isInit) {
            log("WCommercialSDK must call init() first")
            return
        }
        // Uses the Activity saved by registerSDKCallBack. If none was saved or it has been
        // cleared, the login quietly does nothing.
        activityRef.get()?.let { FaceBookLoginManager.loginFaceBook(it) }
    }

    fun getFaceBookInfo(): FaceBookInfo? {
        return FaceBookLoginManager.getFaceBookInfo()
    }


    fun setRemoveAd(isRemoveAd: Boolean) {
        // Only stores the flag; none of the show methods in this object read it, so the host has
        // to check isRemoveAd itself.
        SpUtils.obtain().save("KEY_REMOVE_AD", isRemoveAd)
    }

    fun isRemoveAd(): Boolean {
        return SpUtils.obtain().getBoolean("KEY_REMOVE_AD", false)
    }


}
