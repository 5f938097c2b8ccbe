/*
 * Decides, on each return of the whole app process to the foreground, whether to show an app-open
 * ad, and otherwise keeps one AdmobSplashAd preloaded for later.
 * registerActivityLifecycleCallbacks must run first, since it attaches this object to the process
 * lifecycle. checkSplashAd reads a four-number remote config and persisted counters, then either
 * shows now through showAdIfAvailable or only preloads through loadSplashAd(false). The load
 * listener owns the shared state: it sets isShowing, clears admobSplashAd after close or show
 * failure, and starts the next preload. When the show came from a reward or interstitial source,
 * it also forwards the events to the app callback.
 */
package com.example.ad_lib.ad

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.ad_lib.ad.admob.AdmobBusiness
import com.example.ad_lib.ad.admob.AdmobSplashAd
import com.example.ad_lib.ad.base.AdChainListener
import com.example.ad_lib.ad.base.IAd
import com.example.ad_lib.bean.SplashIdBean
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.AdProcessType
import com.example.ad_lib.utils.SpUtils
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.example.ad_lib.utils.ThreadUtils
import com.example.ad_lib.utils.log

/**
 * A process-wide singleton, so isShowing, mFromType and the cached ad are shared by every caller,
 * whether the call comes from a lifecycle event or from showAdIfAvailable.
 */
object SplashManager : LifecycleObserver{

    /**
     * Set true in onShow and false in onClose or onShowFailed; checkSplashAd refuses any new
     * trigger while it is true.
     */
    @JvmField
    var isShowing = false //是否正在展示

    /**
     * Overwritten on every showAdIfAvailable call and read later in onFill and onShow, so a load
     * started for one source can show under the source of a later caller.
     */
    var mFromType = "SPLASH"//广告展示来源
    /**
     * Holds at most one ad; it is replaced on every load and set to null after close or show
     * failure.
     */
    private var admobSplashAd: AdmobSplashAd? = null

    /**
     * 注册监听
     */
    fun registerActivityLifecycleCallbacks() {
        // AdMob is initialised before the observer is added, because adding it to an already
        // started process lifecycle dispatches ON_START right away.
        AdmobBusiness.initAd(WCommercialSDK.mApplication)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * 将程序切换到前台时候回调
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // REQUEST is tracked on every foreground, including those that checkSplashAd later
        // refuses.
        ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.REQUEST)
        checkSplashAd()
    }

    /**
     * 检测是否需要展示开屏广告
     */
    private fun checkSplashAd() {
        // The persisted trigger counter grows before any check, so refused triggers also count
        // toward the trigger and interval rules below.
        var times = SpUtils.obtain().getInt("KEY_SPLASH_TRIGGER_TIMES", 0)
        log("【开屏广告】触发，触发次数：${++times}")
        SpUtils.obtain().save("KEY_SPLASH_TRIGGER_TIMES", times)

        // Refusing here does not start a preload.
        if (isShowing) {//上一个广告正在展示
            log("【开屏广告】触发展示失败：上一个正在展示")
            ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.LOAD_FAILED, null, 999999, "last ad is showing")
            return
        }

        val config = BMSSerViceModule.getSplashConfig()
        // Fewer than four entries disables the feature; any entries after the fourth are ignored.
        if (config == null || config.size < 4) {
            log("【开屏广告】策略为空或者有误，不展示！")
            ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.LOAD_FAILED, null, 999999, "SPLASHCONFIG config is null")
            return
        }
        log("【开屏广告】线上参数：$config")

        // Entry order is switch, trigger, display, countLimit; a zero disables the matching
        // trigger, interval or limit rule.
        val adSwitch = config[0]
        val trigger = config[1]
        val display = config[2]
        val countLimit = config[3]

        if (adSwitch == 0){//开屏广告位开关
            log("【开屏广告】触发展示失败 开关：0-关闭广告位")
            ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.LOAD_FAILED, null, 999999, "ad switch false")
            return
        }

        //判断触发次数是否合乎条件
        if (trigger != 0 && times < (trigger+1)) {
            log("【开屏广告】触发展示失败 需要触发${trigger}次后才开始展示，目前触发次数：$times")
            loadSplashAd(false)
            return
        }

        //每隔 n 次展示一次
        if (display != 0 && times != (trigger+1)) {
            val interval = (times - trigger -1) % (display + 1)
            if (interval != 0) {
                log("【开屏广告】触发展示失败 展示间隔需>${display}次, 目前间隔：${interval}")
                loadSplashAd(false)
                return
            }
        }

        //判断限制获取的次数
        if (countLimit != 0) {
            // The limit blocks once the stored count reaches countLimit. With countLimit = 5, a
            // show is refused at a count of 5. No preload happens on this path.
            val displayedTimes = SpUtils.obtain().getInt(SpUtils.KEY_SPLASH_DISPLAY_TIMES, 0)
            if (displayedTimes >= countLimit) {
                log("【开屏广告】触发展示失败 已达展示上限$countLimit , 目前展示次数：$displayedTimes")
                return
            }
        }
        log("【开屏广告】满足触发条件！！！")

        // Passing "SPLASH" makes the remove-ad check in showAdIfAvailable apply.
        showAdIfAvailable("SPLASH")
    }

    /**
     * Only the "SPLASH" source is blocked by isRemoveAd. A ready ad is shown after a 300 ms delay;
     * otherwise a load starts with isShow = true, so onFill calls back here.
     */
    fun showAdIfAvailable(fromType : String){
        mFromType = fromType
        if ("SPLASH" == fromType && WCommercialSDK.isRemoveAd()) {//来源是开屏，并且禁止广告展示
            log("【开屏广告】展示失败：remove ad true")
            ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.SHOW_FAILED, null, 999999, "remove ad true")
            return
        }
        if (isReady()) {
            ThreadUtils.mMainHandler.postDelayed({
                // The field is read when the delayed task runs, so if it was cleared in the
                // meantime nothing is shown.
                admobSplashAd?.show(fromType)
            },300)
            return
        }
        loadSplashAd(true)
    }

    fun isReady(): Boolean {
        return admobSplashAd !=null && admobSplashAd?.isReady() == true
    }

    /**
     * 加载开屏广告
     * @param isShow 是否立即展示  true-立即展示  false-先加载，不展示
     */
    private fun loadSplashAd(isShow: Boolean) {
        // A cached ready ad is kept instead of being replaced.
        if (admobSplashAd?.isReady() == true) {
            log("【开屏广告】已缓存，无需加载")
            ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.LOAD_FAILED, null, 999999, "ad is ready load")
            return
        }
        //获取广告id
        val list: List<SplashIdBean>? = BMSSerViceModule.getSplashIdList()
        if (list.isNullOrEmpty()) {
            log("【开屏广告】加载失败，广告id为空！")
            ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.LOAD_FAILED, null, 999999, "ad unit null")
            return
        }
        // The persisted position rotates through the id list once per load attempt, across
        // restarts; with 3 ids and a stored 4, pos is 1 and 5 is saved.
        var receivedPos = SpUtils.obtain().getInt("KEY_SPLASH_ID_POS_REC", 0)
        val pos = receivedPos % list.size
        SpUtils.obtain().save("KEY_SPLASH_ID_POS_REC", ++receivedPos)
        val id: String = list[pos].splashId
        log("【开屏广告】加载广告id:$id")

        // A new instance replaces the reference on every load, so callbacks for this listener
        // always act on whatever instance the field holds at that moment.
        admobSplashAd = AdmobSplashAd()
        admobSplashAd?.load(id, object : AdChainListener {
            override fun onRequest() {
                log("【开屏广告】：onRequest")
            }

            override fun onLoad() {
                log("【开屏广告】：onLoad")
                ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.LOAD)
            }

            override fun onFill(ad: IAd?, adFillTime: Float?) {
                log("【开屏广告】：onFill adFillTime: $adFillTime s")
                ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.FILL, adFillTime)
                // showAdIfAvailable now finds the ad ready and posts the delayed show with the
                // current mFromType.
                if (isShow) {
                    showAdIfAvailable(mFromType)
                }
            }

            override fun onFillFailed(errorCode: Int?, msg: String?, adFillTime: Float?) {
                log("【开屏广告】：onFillFailed, errorCode: $errorCode, msg: $msg")
                ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.LOAD_FAILED, null, errorCode, msg)
                ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.FILL_FAILED, adFillTime)
            }

            override fun onShow(fromAdType: String?) {
                // The persisted display count raised here is what the countLimit check in
                // checkSplashAd compares against.
                isShowing = true
                //准备展示
                var displayedTimes = SpUtils.obtain().getInt(SpUtils.KEY_SPLASH_DISPLAY_TIMES, 0)
                SpUtils.obtain().save(SpUtils.KEY_SPLASH_DISPLAY_TIMES, ++displayedTimes)
                log("【开屏广告】：onShow 展示次数: $displayedTimes")
                ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.SHOW, showType = ADType.getAdTypeValue(mFromType))

                // Only the reward and interstitial sources notify the app callback and hide its
                // loading dialog; for "SPLASH" nothing more is done.
                when(fromAdType){
                    "REWARD" ->{
                        WCommercialSDK.mWCommercialAdCallBack?.onRewardVideoShow(ADType.getAdTypeValue(fromAdType))
                        WCommercialSDK.hideLoadingDialog()
                    }
                    "INSERT" ->{
                        WCommercialSDK.mWCommercialAdCallBack?.onInterstitialShow(ADType.getAdTypeValue(fromAdType))
                        WCommercialSDK.hideLoadingDialog()
                    }
                }
            }

            override fun onShowFailed(errorCode: Int?, msg: String?, fromAdType: String?) {
                log("【开屏广告】：onShowFailed errorCode = $errorCode msg = $msg")
                // Clearing the ad and isShowing before the preload lets the next foreground
                // trigger or showAdIfAvailable try again.
                admobSplashAd = null
                ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.SHOW_FAILED, null, errorCode, msg)
                isShowing = false
                loadSplashAd(false)

                when(fromAdType){
                    "REWARD" ->{
                        WCommercialSDK.mWCommercialAdCallBack?.onRewardVideoShowFail(msg ?: "",ADType.getAdTypeValue(fromAdType))
                        WCommercialSDK.hideLoadingDialog()
                    }
                    "INSERT" ->{
                        WCommercialSDK.mWCommercialAdCallBack?.onInterstitialShowFail(msg ?: "",ADType.getAdTypeValue(fromAdType))
                        WCommercialSDK.hideLoadingDialog()
                    }
                }
            }

            override fun onClick(fromAdType: String?) {
                log("【开屏广告】：onClick")
                ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.CLICK)
            }

            override fun onClose(isUserRewarded: Boolean, fromAdType: String?) {
                log("【开屏广告】：onClose")
                // Same reset as on show failure: the finished ad is dropped and a replacement
                // starts loading at once.
                admobSplashAd = null
                isShowing = false
                ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.CLOSE)
                loadSplashAd(false)

                when(fromAdType){
                    "REWARD" ->{
                        // The reward flag decides whether the app hears finish or plain close.
                        if (isUserRewarded){
                            WCommercialSDK.mWCommercialAdCallBack?.onRewardVideoFinish(ADType.getAdTypeValue(fromAdType))
                        }else{
                            WCommercialSDK.mWCommercialAdCallBack?.onRewardVideoClose(ADType.getAdTypeValue(fromAdType))
                        }
                        WCommercialSDK.hideLoadingDialog()
                    }
                    "INSERT" ->{
                        WCommercialSDK.mWCommercialAdCallBack?.onInterstitialClose(ADType.getAdTypeValue(fromAdType))
                        WCommercialSDK.hideLoadingDialog()
                    }
                }
            }

            override fun onCompleted(fromAdType: String?) {
                log("【开屏广告】：onCompleted")
                ThinkingAnalyticsSDKUtils.trackAdSplash(AdProcessType.COMPLETED)
            }
        })
    }
}
