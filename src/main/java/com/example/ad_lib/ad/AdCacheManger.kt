/*
 * Keeps one AdEngine per ad name in an insertion-ordered map and drives loading, showing and
 * analytics for every type except splash, which it hands to SplashManager. A self-reposting
 * 45-second timer, started when the object is first touched, calls checkAdCache. checkAdCache
 * starts a background load for each configured type that has no engine yet and whose provider
 * reports isInitSuccess. loadAndShowLimitTime and showAdByCache read the same map, and the first
 * of them loads with isShow set when nothing is cached. Every engine gets a listener from
 * loadAdWithListener that turns its events into statisticsEvent calls, WCommercialSDK callbacks
 * and dismissal of the loading dialog.
 */
package com.example.ad_lib.ad

import com.example.ad_lib.ad.base.AdChainListener
import com.example.ad_lib.ad.base.AdEngine
import com.example.ad_lib.ad.base.IAd
import com.example.ad_lib.ad.base.IBannerAd
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.AdProcessType
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.example.ad_lib.utils.ThreadUtils
import com.example.ad_lib.utils.log

/**
 * 广告缓存管理
 */
object AdCacheManger {

    /**
     * Keyed by ad name, such as REWARD. An engine is put here as soon as its load starts, not when
     * it fills, and nothing in this object removes one, so a present key means a load was begun,
     * not that an ad is ready.
     */
    private val mAdCacheMap: MutableMap<String, AdEngine> = LinkedHashMap()

    /**
     * 是不是第一次请求
     */
    private var isFirstLoad: Boolean = true

    //开启定时任务
    init {
        // Runs once, on first access to the object, so the periodic cache check only begins after
        // something touches AdCacheManger.
        startTimer()
    }

    /**
     * 是否缓存了广告
     */
    fun isCacheDone(adType: String): Boolean {
        // Splash ads are never stored in this map, so their readiness comes from SplashManager.
        // For other types a key alone is not enough; the engine must also report isReady.
        if (ADType.SPLASH == adType) {
            return SplashManager.isReady()
        }
        if (mAdCacheMap.containsKey(adType)) {
            val adEngine = mAdCacheMap[adType]
            return adEngine != null && adEngine.isReady()
        } else {
            return false
        }
    }

    /**
     * 开启定时器 定时缓存广告
     */
    private fun startTimer() {
        // Each run posts the next one 45000 ms later, so the check repeats about every 45 seconds
        // on ThreadUtils.mMainHandler.
        ThreadUtils.mMainHandler.postDelayed({
            log("广告定时缓存检查")
            checkAdCache()
            startTimer()
        }, 45000L)
    }


    /**
     * 检查广告缓存状态  若没有缓存则 调用缓存广告
     */
    fun checkAdCache() {
        // 激励视频缓存
        if (AdManager.mConfigMap.containsKey(ADType.REWARD) && !mAdCacheMap.containsKey(ADType.REWARD)) {
            // The same block repeats for INSERT, BANNER, NATIVE and CUSTOM. SPLASH and VIDEO are
            // not preloaded here.
            val adConfigBean = AdManager.mConfigMap[ADType.REWARD]
            // A config whose business has no registered provider is logged and skipped. A provider
            // that exists but has not finished initializing is skipped without a log and tried
            // again on the next timer tick. For example, REWARD configured for MAX while MAX is
            // still initializing loads nothing now and is retried 45 seconds later.
            if (AdManager.mBusinessMap.containsKey(adConfigBean?.business)) {
                val adBusiness = AdManager.mBusinessMap[adConfigBean?.business]
                if (adBusiness != null && adBusiness.isInitSuccess()) {
                    // Preload only: adName and fromAdType are both REWARD and isShow stays false,
                    // so the engine waits in the map for a later show call.
                    loadAdWithListener(ADType.REWARD, ADType.REWARD)
                }
            } else {
                log("缓存请求失败：" + adConfigBean?.name + " 没有对应的广告商 " + adConfigBean?.business)
            }
        }
        // 插页缓存
        if (AdManager.mConfigMap.containsKey(ADType.INSERT) && !mAdCacheMap.containsKey(ADType.INSERT)) {
            val adConfigBean = AdManager.mConfigMap[ADType.INSERT]
            if (AdManager.mBusinessMap.containsKey(adConfigBean?.business)) {
                val adBusiness = AdManager.mBusinessMap[adConfigBean?.business]
                if (adBusiness != null && adBusiness.isInitSuccess()) {
                    loadAdWithListener(ADType.INSERT, ADType.INSERT)
                }
            } else {
                log("缓存请求失败：" + adConfigBean?.name + " 没有对应的广告商 " + adConfigBean?.business)
            }
        }

        // 横幅缓存
        if (AdManager.mConfigMap.containsKey(ADType.BANNER) && !mAdCacheMap.containsKey(ADType.BANNER)) {
            val adConfigBean = AdManager.mConfigMap[ADType.BANNER]
            if (AdManager.mBusinessMap.containsKey(adConfigBean?.business)) {
                val adBusiness = AdManager.mBusinessMap[adConfigBean?.business]
                if (adBusiness != null && adBusiness.isInitSuccess()) {
                    loadAdWithListener(ADType.BANNER, ADType.BANNER)
                }
            } else {
                log("缓存请求失败：" + adConfigBean?.name + " 没有对应的广告商 " + adConfigBean?.business)
            }
        }

        // 原生缓存
        if (AdManager.mConfigMap.containsKey(ADType.NATIVE) && !mAdCacheMap.containsKey(ADType.NATIVE)) {
            val adConfigBean = AdManager.mConfigMap[ADType.NATIVE]
            if (AdManager.mBusinessMap.containsKey(adConfigBean?.business)) {
                val adBusiness = AdManager.mBusinessMap[adConfigBean?.business]
                if (adBusiness != null && adBusiness.isInitSuccess()) {
                    loadAdWithListener(ADType.NATIVE, ADType.NATIVE)
                }
            } else {
                log("缓存请求失败：" + adConfigBean?.name + " 没有对应的广告商 " + adConfigBean?.business)
            }
        }

        // 自定义缓存
        if (AdManager.mConfigMap.containsKey(ADType.CUSTOM) && !mAdCacheMap.containsKey(ADType.CUSTOM)) {
            val adConfigBean = AdManager.mConfigMap[ADType.CUSTOM]
            if (AdManager.mBusinessMap.containsKey(adConfigBean?.business)) {
                val adBusiness = AdManager.mBusinessMap[adConfigBean?.business]
                if (adBusiness != null && adBusiness.isInitSuccess()) {
                    loadAdWithListener(ADType.CUSTOM, ADType.CUSTOM)
                }
            } else {
                log("缓存请求失败：" + adConfigBean?.name + " 没有对应的广告商 " + adConfigBean?.business)
            }
        }

        isFirstLoad = false
    }


    /**
     * 加载广告
     *
     * @param adName     广告名称 是自己定义的唯一值 例如 REWARD   INSERT  BANNER  。。。
     * @param fromAdType 广告类型 例如 激励视频 插页 开屏 原生信息流 扩展信息流 自定义插页 自定义全屏
     * @param isShow  是否是加载并显示的
     */
    private fun loadAdWithListener(adName: String, fromAdType: String, isShow: Boolean = false) {
        // Each engine gets its own listener that captures adName, so callbacks carry the
        // configured name even when the engine is later shown under a different fromAdType.
        loadAd(adName, fromAdType, object : AdChainListener {
            /**广告加载触发*/
            override fun onLoad() {
                // Load and fill events pass adName as both routing type and name. A CUSTOM load,
                // which statisticsEvent does not route, therefore records no analytics.
                statisticsEvent(adName, adName, AdProcessType.LOAD)
            }

            /**广告加载填充成功*/
            override fun onFill(ad: IAd?, adFillTime: Float?) {
                statisticsEvent(adName, adName, AdProcessType.FILL, adFillTime)
            }

            /**广告加载填充失败*/
            override fun onFillFailed(errorCode: Int?, msg: String?, adFillTime: Float?) {
                // A fill failure is recorded twice, first as FILL_FAILED and then as LOAD_FAILED,
                // with the same time, code and message.
                statisticsEvent(
                    adName, adName, AdProcessType.FILL_FAILED, adFillTime, errorCode, msg
                )
                //统计定义的load事件，反映广告在加载失败时广告所属的上一级ad_type及广告平台名称。
                statisticsEvent(
                    adName, adName, AdProcessType.LOAD_FAILED, adFillTime, errorCode, msg
                )
            }

            /**广告展示*/
            override fun onShow(fromAdType: String?) {
                // Show, close, completed and click events route on the fromAdType the engine was
                // shown with, while the number sent to the callback comes from adName. Showing the
                // CUSTOM engine as INSERT calls onInterstitialShow(6). Types other than these four
                // do nothing here.
                when (fromAdType) {
                    ADType.REWARD -> {//激励视频
                        WCommercialSDK.mWCommercialAdCallBack?.onRewardVideoShow(ADType.getAdTypeValue(adType = adName))
                        statisticsEvent(fromAdType, adName, AdProcessType.SHOW)
                        WCommercialSDK.hideLoadingDialog()
                    }
                    ADType.INSERT -> {//插屏
                        WCommercialSDK.mWCommercialAdCallBack?.onInterstitialShow(ADType.getAdTypeValue(adType = adName)) //插页广告开始展示
                        statisticsEvent(fromAdType, adName, AdProcessType.SHOW)
                        WCommercialSDK.hideLoadingDialog()
                    }
                    ADType.NATIVE -> {//原生
                        statisticsEvent(fromAdType, adName, AdProcessType.SHOW)
                        WCommercialSDK.hideLoadingDialog()
                    }
                    ADType.BANNER -> {//横幅
                        // This branch sends no SHOW event through statisticsEvent; only the client
                        // callback and the dialog dismissal run.
                        WCommercialSDK.mWCommercialAdCallBack?.onBannerShow() //横幅开始展示
                        WCommercialSDK.hideLoadingDialog()
                    }
                }
            }

            /**广告展示失败*/
            override fun onShowFailed(errorCode: Int?, msg: String?, fromAdType: String?) {
                // The failure is recorded before the client is told. A null msg becomes an empty
                // string for the callbacks.
                statisticsEvent(
                    fromAdType, adName, AdProcessType.SHOW_FAILED, errorCode = errorCode, errorMsg = msg
                )
                when (fromAdType) {
                    ADType.REWARD -> {//激励视频
                        WCommercialSDK.mWCommercialAdCallBack?.onRewardVideoShowFail(
                            msg ?: "",
                            ADType.getAdTypeValue(adType = adName)
                        ) //激励视频广告展示失败
                        WCommercialSDK.hideLoadingDialog()
                    }
                    ADType.INSERT -> {//插屏
                        WCommercialSDK.mWCommercialAdCallBack?.onInterstitialShowFail(
                            msg ?: "",
                            ADType.getAdTypeValue(adType = adName)
                        ) //插页广告开始展示失败
                        WCommercialSDK.hideLoadingDialog()
                    }
                    ADType.NATIVE -> {//原生
                        WCommercialSDK.hideLoadingDialog()
                    }
                    ADType.BANNER -> {//横幅
                        // Unlike the other branches, a banner failure leaves the loading dialog as
                        // it is.
                        WCommercialSDK.mWCommercialAdCallBack?.onBannerShowFail(msg ?: "") //横幅展示失败
                    }
                }
            }

            /**广告关闭*/
            override fun onClose(isUserRewarded: Boolean, fromAdType: String?) {
                statisticsEvent(fromAdType, adName, AdProcessType.CLOSE)
                when (fromAdType) {
                    ADType.REWARD -> {//激励视频
                        // isUserRewarded chooses between onRewardVideoFinish and
                        // onRewardVideoClose, so a closed reward video reports exactly one of the
                        // two. Both pass the adName value, which is 1 for REWARD.
                        if (isUserRewarded) {
                            WCommercialSDK.mWCommercialAdCallBack?.onRewardVideoFinish(
                                ADType.getAdTypeValue(
                                    adType = adName
                                )
                            )
                        } else {
                            WCommercialSDK.mWCommercialAdCallBack?.onRewardVideoClose(
                                ADType.getAdTypeValue(
                                    adType = adName
                                )
                            )
                        }
                        WCommercialSDK.hideLoadingDialog()
                    }
                    ADType.INSERT -> {//插屏
                        WCommercialSDK.mWCommercialAdCallBack?.onInterstitialClose(
                            ADType.getAdTypeValue(
                                adType = adName
                            )
                        ) //插页广告关闭
                        WCommercialSDK.hideLoadingDialog()
                    }
                    ADType.NATIVE -> {//原生
                    }
                    ADType.BANNER -> {//横幅
                    }
                }
            }

            /**广告完成*/
            override fun onCompleted(fromAdType: String?) {
                statisticsEvent(fromAdType, adName, AdProcessType.COMPLETED)
            }

            /**广告点击*/
            override fun onClick(fromAdType: String?) {
                statisticsEvent(fromAdType, adName, AdProcessType.CLICK)
            }

            /**广告请求触发*/
            override fun onRequest() {

            }
        }, isShow)
    }

    /**
     * 加载广告并加入缓存
     */

    private fun loadAd(
        adName: String, fromAdType: String, adChainListener: AdChainListener, isShow: Boolean
    ) {
        // The config is looked up by adName, not fromAdType. A name with no entry in
        // AdManager.mConfigMap is logged, and no engine is created or cached.
        val adConfigBean = AdManager.mConfigMap[adName]
        if (adConfigBean != null) {
            val adEngine = AdEngine(adName, fromAdType, adConfigBean)
            adEngine.loadAd(adChainListener, isShow)
            // The engine is stored whatever the outcome of the load, which keeps checkAdCache from
            // starting a second load for this name.
            mAdCacheMap[adName] = adEngine //加入缓存集合中
        } else {
            log("广告配置不存在")
        }
    }

    /**
     * 有时间限制的加载并显示广告
     *
     * @param fromAdType      广告类型 激励视频 插页 或者其他自定义类型
     * @param adType         广告ID  REWARD 。。。
     */
    fun loadAndShowLimitTime(
        adType: String, fromAdType: String
    ) {
        // Splash always goes through SplashManager, regardless of the map.
        if (ADType.SPLASH == adType) {
            SplashManager.showAdIfAvailable(fromAdType)
        } else {
            // A cached engine is asked to show even if it is not ready yet. Only when no engine
            // exists for the name is a new one created with isShow true, and that engine then
            // stays in the cache for later calls.
            if (mAdCacheMap.containsKey(adType)) {
                val adEngine: AdEngine? = mAdCacheMap[adType]
                adEngine?.showAd(fromAdType)
            } else {
                loadAdWithListener(adName = adType, fromAdType = fromAdType, isShow = true)
            }
        }
    }

    /**
     * 加载并显示失败 调用缓存
     *
     * @param fromAdType      广告类型 激励视频 插页 或者其他自定义类型
     * @param adType         广告ID  REWARD 。。。
     */
    fun showAdByCache(adType: String, fromAdType: String) {
        //开屏广告要这样处理
        if (ADType.SPLASH == adType) {
            SplashManager.showAdIfAvailable(fromAdType)
        } else {
            // Unlike loadAndShowLimitTime, this never starts a load: if no engine is cached for
            // the name, the call does nothing.
            val adEngine: AdEngine? = mAdCacheMap[adType]
            adEngine?.showAd(fromAdType)
        }
    }

    /**
     * 发送广告统计
     *
     * @param fromAdType 广告类型 激励视频 插页 或者其他自定义类型
     * @param adType    广告ID  REWARD 。。。
     * @param type       统计类型
     * @param time       时长
     * @param errorCode  错误码
     * @param errorMsg   错误信息
     *
     */
    fun statisticsEvent(
        fromAdType: String?,
        adType: String,
        type: AdProcessType,
        time: Float? = 0f,
        errorCode: Int? = 0,
        errorMsg: String? = "default"
    ) {
        // fromAdType picks the tracker, and adType only supplies its number, so INSERT with adType
        // CUSTOM calls trackInterAd with 6. Banner tracking gets only the process type. CUSTOM,
        // SPLASH, VIDEO or null records nothing.
        when (fromAdType) {
            ADType.REWARD -> ThinkingAnalyticsSDKUtils.trackRVAd(
                type, time, errorCode, errorMsg, ADType.getAdTypeValue(adType = adType)
            )
            ADType.INSERT -> ThinkingAnalyticsSDKUtils.trackInterAd(
                type, time, errorCode, errorMsg, ADType.getAdTypeValue(adType = adType)
            )
            ADType.BANNER -> ThinkingAnalyticsSDKUtils.trackBannerAd(type)
            ADType.NATIVE -> ThinkingAnalyticsSDKUtils.trackAdNative(
                type, time, errorCode, errorMsg, ADType.getAdTypeValue(adType = adType)
            )
        }
    }

    /**
     * 隐藏横幅广告
     */
    fun hideBannerAd(): Boolean {
        // Returns true only when a banner engine exists and its adObject is an IBannerAd. The
        // engine remains in the map after hiding, so later show calls still find it.
        if (mAdCacheMap.containsKey(ADType.BANNER)) {
            val adEngine: AdEngine? = mAdCacheMap[ADType.BANNER]
            val ad: IAd? = adEngine?.adObject
            if (ad is IBannerAd) {
                ad.hideBanner()
                ThinkingAnalyticsSDKUtils.trackBannerAd(AdProcessType.CLOSE)
                WCommercialSDK.mWCommercialAdCallBack?.onBannerRemoved() //横幅广告移除
                return true
            }
        }
        return false
    }
}
