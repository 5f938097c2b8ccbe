/*
 * Wraps the IronSource rewarded video as an IRewardAd and registers itself as the SDK's rewarded
 * video listener when constructed. load starts a timeout and requests a video on the UI thread.
 * The SDK then answers through the listener callbacks, which stop the timeout, update mAdLoadType
 * and forward events to mAdListener. isUserRewarded is cleared when the ad opens, set by the
 * reward callback and handed to onClose, so a reward counts only if it arrives before the close.
 */
package com.example.ad_lib.ad.ironSource

import com.example.ad_lib.ad.base.AdChainListener
import com.example.ad_lib.ad.base.AdLoadType
import com.example.ad_lib.ad.base.IRewardAd
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.log
import com.example.ad_lib.utils.ThreadUtils
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener

class IsRewardAd : IRewardAd(), RewardedVideoListener {

    private var isUserRewarded = false

    init {
        IronSource.setRewardedVideoListener(this)
    }

    override fun reLoadAd() {
        this.load(mAdPosition, mAdListener)
    }

    override fun load(adPosition: String?, adListener: AdChainListener?) {
        mAdPosition = adPosition
        mAdListener = adListener
        // 广告是否缓存好，无须重复加载！
        if (isReady()) {
            // Reaching here means isReady found a video already cached by the SDK and marked the
            // state AD_LOADED, so no new request is made.
            log("IS激励视频广告已缓存，无须重复加载")
            return
        }

        // 广告是否正在加载，无须重复加载！
        if (mAdLoadType == AdLoadType.AD_LOADING) {
            log("IS激励视频广告加载中，无须重复加载")
            return
        }

        startAdLoadTimeOut()
        mAdLoadType = AdLoadType.AD_LOADING
        mStartLoadTimeMills = System.currentTimeMillis()
        // Without an activity reference no request is made: the timeout started above is stopped
        // and the chain gets a fill failure instead.
        if (WCommercialSDK.activityRef.get() != null) {
            ThreadUtils.runOnUIThread {
                IronSource.loadRewardedVideo()
            }
            // onLoad fires as soon as the request is posted, not when a video arrives; the fill is
            // reported later by onRewardedVideoAvailabilityChanged.
            mAdListener?.onLoad()
        }else {
            stopAdLoadTimeOut()
            mAdListener?.onFillFailed(999999,"activity null")
        }
    }

    override fun show(fromType: String) {
        if (isReady()) {
            IronSource.showRewardedVideo()
        }else {
            mAdListener?.onShowFailed(999999,"video not ready")
        }
    }

    override fun isReady(): Boolean {
        val isReady = IronSource.isRewardedVideoAvailable()
        if (isReady) {
            mAdLoadType = AdLoadType.AD_LOADED
        }
        return isReady
    }

    override fun getAdType(): String {
        return "REWARD"
    }

    override fun onRewardedVideoAdOpened() {
        stopAdLoadTimeOut()
        isUserRewarded = false
        mAdListener?.onShow("REWARD")
        // Restarting the timer here means an availability callback that arrives without a new load
        // call measures its fill time from this opening.
        mStartLoadTimeMills = System.currentTimeMillis()
    }

    override fun onRewardedVideoAdStarted() {}

    override fun onRewardedVideoAdClosed() {
        stopAdLoadTimeOut()
        mAdListener?.onClose(isUserRewarded,"REWARD")
    }

    override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
        // Only true is acted on; a false availability changes neither the state nor the listener.
        if (available) {
            stopAdLoadTimeOut()
            mAdLoadType = AdLoadType.AD_LOADED
            mAdListener?.onFill(this,changeMillToSecond(System.currentTimeMillis() - mStartLoadTimeMills))
        }
    }

    override fun onRewardedVideoAdEnded() {
        mAdListener?.onCompleted("REWARD")
    }

    override fun onRewardedVideoAdRewarded(placement: Placement?) {
        isUserRewarded = true
    }

    override fun onRewardedVideoAdShowFailed(error: IronSourceError?) {
        stopAdLoadTimeOut()
        // AD_UNLOAD clears any loading state, so the next load call is not stopped by the
        // AD_LOADING check.
        mAdLoadType = AdLoadType.AD_UNLOAD
        mAdListener?.onShowFailed(error?.errorCode,error?.errorMessage)
    }

    override fun onRewardedVideoAdClicked(placement: Placement?) {
        mAdListener?.onClick("REWARD")
    }

    override fun destroy() {

    }
}
