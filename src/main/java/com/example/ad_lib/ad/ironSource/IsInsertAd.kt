/*
 * Adapts the IronSource interstitial to IInsertAd. IronSource keeps a single global interstitial
 * listener, and each instance sets itself as that listener when created, so the most recently
 * created instance receives every callback. load asks IronSource to load on the UI thread.
 * Readiness is read from the SDK, and the callbacks stop the load timeout, update mAdLoadType and
 * forward events to mAdListener.
 */
package com.example.ad_lib.ad.ironSource

import com.example.ad_lib.ad.base.AdChainListener
import com.example.ad_lib.ad.base.AdLoadType
import com.example.ad_lib.ad.base.IInsertAd
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.ThreadUtils
import com.example.ad_lib.utils.log
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener

/**
 *   Description : IronSource插屏广告
 */
class IsInsertAd : IInsertAd(), InterstitialListener {

    /**
     * Creating another instance replaces this one as the SDK's interstitial listener.
     */
    init {
        IronSource.setInterstitialListener(this)
    }

    override fun destroy() {
    }

    override fun reLoadAd() {
        load(mAdPosition, mAdListener)
    }

    /**
     * 开始加载广告
     */
    override fun load(adPosition: String?, adListener: AdChainListener?) {
        mAdPosition = adPosition
        mAdListener = adListener
        if (isReady()) {
            log("IS插屏广告已缓存，无须重复加载")
            return
        }
        if (mAdLoadType == AdLoadType.AD_LOADING) {
            log("IS插屏广告广告加载中，无须重复加载")
            return
        }

        startAdLoadTimeOut()
        mAdLoadType = AdLoadType.AD_LOADING
        mStartLoadTimeMills = System.currentTimeMillis()
        // The activity is only checked for presence; loadInterstitial takes no activity argument.
        val act = WCommercialSDK.activityRef.get()
        if (act != null) {
            ThreadUtils.runOnUIThread { IronSource.loadInterstitial() }
            mAdListener?.onLoad()
        } else {
            stopAdLoadTimeOut()
            mAdListener?.onFillFailed(999999, "activity null")
        }
    }

    override fun show(fromType: String) {
        // When no interstitial is ready, the failure goes to onShowFailed rather than opening
        // anything.
        if (isReady()) {
            IronSource.showInterstitial()
        } else {
            mAdListener?.onShowFailed(999999, "video not ready")
        }
    }

    /**
     * Asked of the SDK directly, so an interstitial loaded by another instance also counts as
     * ready.
     */
    override fun isReady(): Boolean {
        val result = IronSource.isInterstitialReady()
        if (result) {
            mAdLoadType = AdLoadType.AD_LOADED
        }
        return result
    }

    override fun onInterstitialAdReady() {
        stopAdLoadTimeOut()
        mAdLoadType = AdLoadType.AD_LOADED
        val loadFinishTimeMills = System.currentTimeMillis()
        // The fill is reported with the time elapsed since load started.
        mAdListener?.onFill(this, changeMillToSecond(loadFinishTimeMills - mStartLoadTimeMills))
    }

    /**
     * The failure report includes the elapsed load time, unlike the failure paths inside load.
     */
    override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
        stopAdLoadTimeOut()
        mAdLoadType = AdLoadType.AD_UNLOAD
        val loadFailTimeMills = System.currentTimeMillis()
        mAdListener?.onFillFailed(
            error?.errorCode, error?.errorMessage, changeMillToSecond(loadFailTimeMills - mStartLoadTimeMills)
        )
    }

    /**
     * Opening only stops the timeout; the show event is reported in onInterstitialAdShowSucceeded.
     */
    override fun onInterstitialAdOpened() {
        stopAdLoadTimeOut()
    }

    /**
     * A close reports completion first, then onClose with true, and leaves the state unloaded so
     * the next load goes ahead.
     */
    override fun onInterstitialAdClosed() {
        stopAdLoadTimeOut()
        mAdLoadType = AdLoadType.AD_UNLOAD
        mAdListener?.onCompleted("INSERT")
        mAdListener?.onClose(true, "INSERT")
    }

    override fun onInterstitialAdShowSucceeded() {
        stopAdLoadTimeOut()
        mAdListener?.onShow("INSERT")
    }

    /**
     * A show failure resets the state, so isReady and the SDK decide whether a reload is needed.
     */
    override fun onInterstitialAdShowFailed(error: IronSourceError?) {
        stopAdLoadTimeOut()
        mAdLoadType = AdLoadType.AD_UNLOAD
        mAdListener?.onShowFailed(error?.errorCode, error?.errorMessage)
    }

    override fun onInterstitialAdClicked() {
        mAdListener?.onClick("INSERT")
    }

    override fun getAdType(): String = "INSERT"
}
