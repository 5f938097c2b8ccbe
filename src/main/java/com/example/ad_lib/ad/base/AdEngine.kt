/*
 * Loads and shows one ad type for the network named in the config. loadAd looks the network up in
 * AdManager.mBusinessMap, creates the IAd and wraps the caller's listener in one that logs,
 * updates engine state and forwards each event with the engine's fromAdType. Failed fills schedule
 * a reload with exponential backoff, and a fill auto-shows the ad when a show is pending. showAd
 * either shows at once or reloads under a 5-second timeout that reports a show failure. loadAd
 * must run before showAd, so that adObject and mAdChainListener exist; the wrapper, showAd and the
 * timer share isNeedShowAd, mIsAdLoadingTimeOut and retryAttempt.
 */
package com.example.ad_lib.ad.base

import android.os.CountDownTimer
import com.example.ad_lib.ad.ADType
import com.example.ad_lib.ad.AdManager
import com.example.ad_lib.bean.AdConfigBean
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.AdProcessType
import com.example.ad_lib.utils.SpUtils
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.example.ad_lib.utils.ThreadUtils
import com.example.ad_lib.utils.log
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class AdEngine(     // 广告类型
                        val adType: String,
                        var fromAdType: String,
                        private val adConfigBean: AdConfigBean?) {
    /**
     * Null until loadAd finds a network; it is then replaced by the ad passed to onFill.
     */
    var adObject: IAd? = null
        private set
    internal var mAdChainListener: AdChainListener? = null
    /**
     * Set true when the 5-second show timer finishes, which stops a late fill from auto-showing;
     * only startLoadingTimeOut sets it back to false.
     */
    var mIsAdLoadingTimeOut = false
    private var mLoadingTimer: CountDownTimer? = null

    /**
     * 广告是否准备好的
     *
     * @return true / false
     */
    fun isReady(): Boolean {
        // With no ad object yet, this reports not ready.
        return adObject?.isReady() ?: false
    }

    /**
     * Kept as a Double because it feeds 2.0.pow for the retry delay; onFill resets it to 0.
     */
    internal var retryAttempt = 0.0           //请求失败重试次数

    // 是否需要展示广告
    internal var isNeedShowAd = false

    /**
     * 加载广告
     */
    fun loadAd(
        adChainListener: AdChainListener?,
        isShow: Boolean = false
    ) {
        // Recorded first so that a later onFill knows whether to show the ad straight away.
        isNeedShowAd = isShow
        mAdChainListener = adChainListener
        val business = adConfigBean?.business
        // With no network configured, no ad is created and the failure is reported as a show
        // failure or a fill failure, depending on isShow, with code 999999.
        if (business == null) {
            if (isShow) {
                adChainListener?.onShowFailed(999999, "广告商为空", fromAdType)
            } else {
                adChainListener?.onFillFailed(999999, "广告商为空")
            }
            log("广告商为空")
            return
        }
        val adId = adConfigBean?.adPosition
        // A network name missing from the map fails the same way as a missing name.
        val adBusiness = AdManager.mBusinessMap.get(business)
        if (adBusiness == null) {
            if (isShow) {
                adChainListener?.onShowFailed(999999, "没有该模块广告：$business", fromAdType)
            } else {
                adChainListener?.onFillFailed(999999, "没有该模块广告：$business")
            }
            log("adBusiness = null, 没有该模块广告：$business")
            return
        }

        // Each loadAd call creates a new ad object, replacing the previous one.
        adObject = adBusiness.createAd(adType)

        val listener = object : AdChainListener {

            override fun onLoad() {
                log("$business $adType ${adObject?.mAdPosition} businessName onLoad")
                adChainListener?.onLoad()
            }

            override fun onFill(ad: IAd?, adFillTime: Float?) {
                log("$business $adType ${adObject?.mAdPosition} onFill adFillTime: $adFillTime s")
                // 重置重试次数
                retryAttempt = 0.0
                adObject = ad
                adChainListener?.onFill(ad, adFillTime)
                // Auto-show happens only when a show was requested and the 5-second timeout has
                // not already reported failure.
                if (isNeedShowAd && !mIsAdLoadingTimeOut) { // 广告需要展示，且未发生加载超时
                    showAd(fromAdType)
                }
            }

            override fun onFillFailed(errorCode: Int?, msg: String?, adFillTime: Float?) {
                log("$business $adType ${adObject?.mAdPosition} onFillFailed errorCode: $errorCode msg: $msg")
                // 加载失败
                if (isNeedShowAd) {
                    if (fromAdType == "BANNER") {
                        WCommercialSDK.mWCommercialAdCallBack?.onBannerShowFail(msg ?: "")
                        WCommercialSDK.hideLoadingDialog()
                    } else if (fromAdType == "REWARD") {
                        WCommercialSDK.mWCommercialAdCallBack?.onRewardVideoShowFail(msg ?: "", ADType.getAdTypeValue(adType))
                        WCommercialSDK.hideLoadingDialog()
                        ThinkingAnalyticsSDKUtils.trackRVAd(AdProcessType.SHOW_FAILED, 0f, 999999, msg)
                    } else if (fromAdType == "INSERT") {
                        WCommercialSDK.mWCommercialAdCallBack?.onInterstitialShowFail(msg ?: "", ADType.getAdTypeValue(adType))
                        WCommercialSDK.hideLoadingDialog()
                        ThinkingAnalyticsSDKUtils.trackInterAd(AdProcessType.SHOW_FAILED, 0f, 999999, msg)
                    }
                    isNeedShowAd = false
                }

                // Backoff delay is 2^min(6, attempts) seconds: 2 s after the first failure, 4 s
                // after the second, and 64 s from the sixth onward.
                retryAttempt++
                val delayMillis =
                    TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryAttempt)).toLong())
                log("$business $adType ${adObject?.mAdPosition} retryAttempt $retryAttempt delayMillis: $delayMillis ")

                // The reload runs later on the main handler, against whatever adObject holds at
                // that time.
                ThreadUtils.mMainHandler.postDelayed({
                    adObject?.reLoadAd()
                }, delayMillis)
                cancelLoadingTimer()
                // adFillTime is not passed on, so the caller gets the default 0f.
                adChainListener?.onFillFailed(errorCode, msg)
            }

            override fun onRequest() {
                log("$business $adType ${adObject?.mAdPosition} onRequest")
                adChainListener?.onRequest()
            }

            override fun onShow(fromAdType: String?) {
                log("$business $adType ${adObject?.mAdPosition} onShow")
                // Forwards the engine's fromAdType, which showAd last set, rather than the value
                // from the ad.
                adChainListener?.onShow(this@AdEngine.fromAdType)
                // 保存插屏展示次数
                if ("INSERT" == this@AdEngine.fromAdType) {
                    // Each interstitial show adds one to the count stored in SpUtils.
                    var displayTimes =
                        SpUtils.obtain().getInt(SpUtils.KEY_INTER_DISPLAY_TIMES, 0)
                    displayTimes++
                    SpUtils.obtain().save(
                        SpUtils.KEY_INTER_DISPLAY_TIMES,
                        displayTimes
                    )
                    log("插屏展示次数：$displayTimes")
                }
                //激励和插屏加载成功后，自动展示广告时，若展示成功，移除加载框
                if ("INSERT" == this@AdEngine.adType || "REWARD" == this@AdEngine.adType) {
                    WCommercialSDK.hideLoadingDialog()
                }
            }

            override fun onShowFailed(errorCode: Int?, msg: String?, fromAdType: String?) {
                log("$business $adType ${adObject?.mAdPosition} onShowFailed errorCode: $errorCode msg: $msg")
                // After a show failure the timer is cancelled and a fresh ad is loaded; the caller
                // receives the defaults 0 and "" in place of the code and message.
                cancelLoadingTimer()
                adObject?.reLoadAd()
                adChainListener?.onShowFailed(fromAdType = this@AdEngine.fromAdType)
            }

            override fun onClose(isUserRewarded: Boolean, fromAdType: String?) {
                log("$business $adType ${adObject?.mAdPosition} onClose")
                // Closing triggers a reload, so the next show has an ad ready.
                cancelLoadingTimer()
                adObject?.reLoadAd()
                adChainListener?.onClose(isUserRewarded, this@AdEngine.fromAdType)
            }

            override fun onCompleted(fromAdType: String?) {
                log("$business $adType ${adObject?.mAdPosition} onCompleted")
                adChainListener?.onCompleted(this@AdEngine.fromAdType)
            }

            override fun onClick(fromAdType: String?) {
                log("$business $adType ${adObject?.mAdPosition} onClick")
                adChainListener?.onClick(this@AdEngine.fromAdType)
            }

        }
        adObject?.load(adId!!, listener)
    }

    /**
     * 展示广告
     */
    fun showAd(fromAdType: String) {
        this.fromAdType = fromAdType
        // When ready, the pending flag is cleared so a later fill does not show the ad again.
        // Otherwise the timeout starts, the flag makes onFill show the ad, and a reload is
        // requested.
        if (isReady()) {
            isNeedShowAd = false
            cancelLoadingTimer()
            adObject?.show(fromAdType)
        } else {
            startLoadingTimeOut()
            isNeedShowAd = true
            adObject?.reLoadAd()
        }
    }

    private fun startLoadingTimeOut() {
        // The timer is built on the UI thread, so onFinish runs there too.
        ThreadUtils.runOnUIThread {
            mIsAdLoadingTimeOut = false
            mLoadingTimer?.cancel()
            // Fires once after 5000 ms; the 1000 ms ticks do nothing.
            mLoadingTimer = object : CountDownTimer(5000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    isNeedShowAd = false
                    mIsAdLoadingTimeOut = true
                    mAdChainListener?.onShowFailed(999999, "ad load time out", fromAdType)
                    WCommercialSDK.hideLoadingDialog()
                }
            }.start()
        }
    }

    /**
     * Only stops the timer and leaves mIsAdLoadingTimeOut as it is.
     */
    internal fun cancelLoadingTimer() {
        mLoadingTimer?.cancel()
    }


}
