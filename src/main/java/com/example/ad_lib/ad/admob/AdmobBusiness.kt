/*
 * Sets up the Google Mobile Ads SDK for this ad layer and supplies its ad objects. Only the
 * completion callback of MobileAds.initialize marks the business as initialized, rechecks the ad
 * cache and reports the SDK init event, so isInitSuccess stays false until the SDK reports back.
 * Of the create methods, only createNativeAd returns an object; every other ad format gets null
 * from this business.
 */
package com.example.ad_lib.ad.admob

import android.app.Activity
import android.content.Context
import com.example.ad_lib.ad.AdCacheManger
import com.example.ad_lib.ad.base.IAd
import com.example.ad_lib.ad.base.IAdBusiness
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.example.ad_lib.utils.log
import com.google.android.gms.ads.MobileAds

/**
 * Admob广告业务实现
 */
object AdmobBusiness : IAdBusiness() {
    /**
     * Set only inside the initialize callback, so the guard in initAd checks finished
     * initialization, not whether initialize was already called.
     */
    private var isInit = false

    override fun init(activity: Activity, appId: String, appKey: String, appToken: String) {
        initAd(activity)
    }

    override fun isInitSuccess() = isInit

    fun initAd(context: Context) {
        if (!isInit) {
            MobileAds.initialize(context) {
                isInit = true
                log("Admob SDK 初始化成功")
                //广告初始化完成重新检查缓存
                AdCacheManger.checkAdCache()
                ThinkingAnalyticsSDKUtils.trackSDKInit("admob")
            }
        }
    }

    override fun createInsertAd(): IAd? {
        return null
    }

    override fun createVideoAd(): IAd? {
        return null
    }

    override fun createBannerAd(): IAd? {
        return null
    }

    override fun createNativeAd(): IAd? {
        return AdmobNativeAd()
    }

    override fun createRewardAd(): IAd? {
        return null
    }

    override fun createCustomAd(): IAd? {
        return null
    }

    override fun destroy(context: Context) {
    }
}
