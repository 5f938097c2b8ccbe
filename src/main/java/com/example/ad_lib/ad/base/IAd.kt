/*
 * Base class for ad implementations. Subclasses supply loading, readiness, showing, reloading and
 * destruction, while the base keeps the position, listener, load start time and load state.
 * startAdLoadTimeOut arms a 60-second timer that returns an ad still in AD_LOADING to AD_UNLOAD,
 * and stopAdLoadTimeOut cancels it. changeMillToSecond turns elapsed milliseconds into seconds for
 * reporting.
 */
package com.example.ad_lib.ad.base

import android.os.CountDownTimer
import com.example.ad_lib.utils.ThreadUtils
import com.example.ad_lib.utils.log
import kotlin.math.roundToInt

abstract class IAd {
    var mAdPosition: String? = null
    var mAdListener: AdChainListener? = null

    //用于计算广告加载时长
    var mStartLoadTimeMills: Long = 0

    var mAdLoadType = AdLoadType.AD_UNLOAD
    private var mLoadingTimer: CountDownTimer? = null

    /**
     * 毫秒转换成秒，并保留两位小数
     *
     * @param mills
     * @return
     */
    fun changeMillToSecond(mills: Long): Float {
        // Negative input is clamped to 0, then rounded to two decimals: 1234 ms gives 123.4, which
        // rounds to 123 and then becomes 1.23.
        var mills = mills
        mills = if (mills < 0) 0 else mills
        return (mills / (1000f) * 100).roundToInt() / 100f
    }

    /**
     * 广告加载是否超时的定时器，60s
     * 超时时仍处于加载中状态，则重置为未加载
     */

    fun startAdLoadTimeOut() {
        ThreadUtils.runOnUIThread {
            // Any running timer is cancelled first, so a restart leaves only one timer active.
            mLoadingTimer?.cancel()
            mLoadingTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    // A state other than loading, such as loaded, is left unchanged when the timer
                    // ends.
                    if (mAdLoadType == AdLoadType.AD_LOADING) {
                        log("广告请求超时，重置广告请求状态")
                        mAdLoadType = AdLoadType.AD_UNLOAD
                    }
                }
            }.start()
        }

    }

    fun stopAdLoadTimeOut() {
        mLoadingTimer?.cancel()
    }

    /**
     * 获取广告类型
     */
    abstract fun getAdType(): String

    /**
     * 加载广告
     *
     * @param adPosition
     */
    abstract fun load(adPosition: String?, adListener: AdChainListener?)

    /**
     * 广告是否准备好
     *
     * @return true/ false
     */
    abstract fun isReady(): Boolean

    /**
     * 展示广告
     */
    abstract fun show(fromType: String)

    /**
     * 需要重新加载广告
     */
    abstract fun reLoadAd()




    /**
     * 销毁广告
     */
    abstract fun destroy()
}
