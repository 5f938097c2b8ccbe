/*
 * Loads and shows one Admob native ad at a time, picking the ad unit id from a configured list in
 * turn. load returns early while a card is showing, while an ad is held or while a load is
 * running; otherwise it builds an AdLoader whose callbacks keep the ad in currentNativeAd and pass
 * fill, failure, click and impression to the AdChainListener. show passes the ad to a card view or
 * to a host activity, depending on fromType. While the card is up, isShowingCardView blocks both
 * load and isReady until destroy clears it.
 */
package com.example.ad_lib.ad.admob

import com.example.ad_lib.ad.ADType
import com.example.ad_lib.ad.AdManager
import com.example.ad_lib.ad.CardAdManager
import com.example.ad_lib.ad.NativeAdHostActivity
import com.example.ad_lib.ad.base.AdChainListener
import com.example.ad_lib.ad.base.AdLoadType
import com.example.ad_lib.ad.base.INativeAd
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.SpUtils
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.example.ad_lib.utils.ThreadUtils
import com.example.ad_lib.utils.log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdmobNativeAd : INativeAd() {
    /**
     * Replaced on each new fill, with the previous ad destroyed first, and cleared on load
     * failure, close and destroy; isReady checks that it is non-null.
     */
    var currentNativeAd: NativeAd? = null
    /**
     * True from show("NATIVE") until destroy or a show with another type; while it is true, load
     * returns at once and isReady is false even though an ad is held.
     */
    private var isShowingCardView = false
    /**
     * The last fromType passed to show; the click callback reads it to decide on card click
     * tracking and the delayed card hide.
     */
    private var mFromType = "NATIVE"

    /**
     * Passes back the stored position, but load replaces mAdPosition with the next id from the
     * configured list whenever that list is non-empty.
     */
    override fun reLoadAd() {
        load(mAdPosition, mAdListener)
    }

    override fun load(adPosition: String?, adListener: AdChainListener?) {
        // Stored before the guards, so reLoadAd and the failure path in show still have a listener
        // when this call returns early.
        mAdPosition = adPosition
        mAdListener = adListener
        if (isShowingCardView) {
            log("Admob Native广告卡片样式正在展示，不能继续加载其他native")
            return
        }
        // isReady also sets mAdLoadType to AD_LOADED whenever it returns true.
        if (isReady()) {
            log("Admob Native广告已缓存，无须重复加载")
            return
        }
        if (mAdLoadType == AdLoadType.AD_LOADING) {
            log("Admob Native广告加载中，无须重复加载")
            return
        }
        // Called before the id list is checked, so it is started even when the method then returns
        // on an empty list.
        startAdLoadTimeOut()
        val nativeIdList = BMSSerViceModule.getNativeIdList()
        if (nativeIdList.isNullOrEmpty()) {
            log("广告配置列表为空，请求失败")
            return
        }

        // Rotation through the stored counter: with a stored value of 7 and 3 ids, index 7 % 3 = 1
        // is used and 8 is saved. The counter advances even when no request is sent afterwards.
        val nativeIdPos = SpUtils.obtain().getInt("KEY_NATIVE_ID_POS_REC", 0)
        val nativeIdPosition = nativeIdPos % nativeIdList.size
        SpUtils.obtain().save("KEY_NATIVE_ID_POS_REC", nativeIdPos + 1)
        mAdPosition = nativeIdList[nativeIdPosition].nativeId
        val activity = WCommercialSDK.activityRef.get()
        mStartLoadTimeMills = System.currentTimeMillis()
        // With no live activity, or with an empty chosen id, no request is sent and neither onLoad
        // nor onFillFailed is called.
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            if (!mAdPosition.isNullOrEmpty()) {
                val builder = AdLoader.Builder(activity, mAdPosition!!)
                builder.forNativeAd { nativeAd ->
                    val responseInfo = nativeAd.responseInfo
                    // Names the source that filled the ad; it labels revenue events, with "admob"
                    // as the fallback.
                    val adSourceName = responseInfo?.loadedAdapterResponseInfo?.adSourceName
                    log("admob原始广告返回：adSourceName = $adSourceName")
                    currentNativeAd?.destroy()
                    currentNativeAd = null
                    currentNativeAd = nativeAd
                    mAdLoadType = AdLoadType.AD_LOADED
                    currentNativeAd?.setOnPaidEventListener {
                        // valueMicros / 1E06 gives currency units, and the result is then scaled
                        // by 1000. For example, 2500 micros gives 0.0025, which becomes 2.5.
                        ThinkingAnalyticsSDKUtils.trackAdRevenue(
                            5,
                            adSourceName ?: "admob",
                            1000 * (it.valueMicros / 1E06),
                            "usdollar"
                        )
                    }
                }
                val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
                val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions)
                    .setAdChoicesPlacement(4).build()
                builder.withNativeAdOptions(adOptions)
                val adLoader = builder.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Resetting to AD_UNLOAD lets the next load pass the loading guard. The
                        // elapsed time comes from mStartLoadTimeMills.
                        currentNativeAd = null
                        mAdLoadType = AdLoadType.AD_UNLOAD
                        adListener?.onFillFailed(
                            adError.code,
                            adError.message,
                            changeMillToSecond(System.currentTimeMillis() - mStartLoadTimeMills)
                        )
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        adListener?.onClick(mFromType)
                        // Only clicks on a card-style show are tracked as card clicks and schedule
                        // the delayed hide.
                        if ("NATIVE" == mFromType) {
                            ThinkingAnalyticsSDKUtils.trackAdCardClick(ADType.getAdTypeValue(mFromType))
                            ThreadUtils.mMainHandler.postDelayed({
                                //2秒关闭弹窗
                                val cardConfig = BMSSerViceModule.getCardConfig()
                                // The card closes only if the config has at least five entries and
                                // its fifth entry is 1; a null or shorter config leaves it open.
                                if (cardConfig != null && cardConfig.size >= 5 && cardConfig[4] == 1) {
                                    AdManager.hideCardAd()
                                }
                            }, 2000)
                        }
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        // The ad is dropped without being destroyed here; this makes isReady
                        // false, so the next load fetches a new one.
                        currentNativeAd = null
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        adListener?.onShow()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        mAdLoadType = AdLoadType.AD_LOADED
                        // The elapsed time is measured from the same start stamp that the failure
                        // path uses.
                        adListener?.onFill(
                            this@AdmobNativeAd,
                            changeMillToSecond(System.currentTimeMillis() - mStartLoadTimeMills)
                        )
                    }

                    override fun onAdSwipeGestureClicked() {
                        super.onAdSwipeGestureClicked()
                        log("onAdSwipeGestureClicked")
                    }
                }).build()
                // The load runs asynchronously, so onLoad is reported as soon as the request is
                // sent, before any fill or failure.
                adLoader.loadAd(AdRequest.Builder().build())
                adListener?.onLoad()
            }
        }
    }

    override fun show(fromType: String) {
        mFromType = fromType
        val activity = WCommercialSDK.activityRef.get()
        // This needs a non-null activity reference and a ready ad. Otherwise the listener gets
        // onShowFailed with code 999999.
        if (activity != null && isReady()) {
            if ("NATIVE" == fromType) {
                //显示native卡片
                isShowingCardView = true
                CardAdManager.showCardView(activity, this)
            } else {
                isShowingCardView = false
                // With this path currentNativeAd stays set and isShowingCardView is false, so
                // isReady remains true.
                NativeAdHostActivity.startNativeActivity(activity, this, fromType)
            }
        } else {
            mAdListener?.onShowFailed(999999, "native not ready")
        }
    }

    override fun destroy() {
        // Besides a non-card show, this is the only place that clears isShowingCardView, which
        // re-enables load.
        currentNativeAd?.destroy()
        isShowingCardView = false
        currentNativeAd = null
    }

    override fun isReady(): Boolean {
        val isAdReady = currentNativeAd != null && !isShowingCardView
        if (isAdReady) {
            mAdLoadType = AdLoadType.AD_LOADED
        }
        return isAdReady
    }

    override fun getAdType(): String = "NATIVE"
}
