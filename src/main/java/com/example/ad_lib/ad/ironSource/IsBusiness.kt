/*
 * Singleton IronSource integration. init sets the user id, registers revenue reporting, starts the
 * SDK for the rewarded, interstitial and banner units, and then starts the Ad Quality SDK. The
 * init-complete callback sets isInit and calls AdCacheManger.checkAdCache, so the ad cache is
 * checked only once the SDK reports ready. The factory methods return new banner, interstitial and
 * reward wrappers, and null for the native, video and custom formats.
 */
package com.example.ad_lib.ad.ironSource

import android.app.Activity
import android.content.Context
import com.example.ad_lib.ad.AdCacheManger
import com.example.ad_lib.ad.base.IAd
import com.example.ad_lib.ad.base.IAdBusiness
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.example.ad_lib.utils.log
import com.ironsource.adapters.supersonicads.SupersonicConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.IronSource

object IsBusiness : IAdBusiness() {

    /**
     * Set only in the init-complete callback, so another init call made before that callback runs
     * the whole setup again.
     */
    private var isInit: Boolean = false

    override fun isInitSuccess(): Boolean = isInit

    override fun init(activity: Activity, appId: String, appKey: String, appToken: String) {

        if (isInit) return

        // The device advertiser id doubles as the IronSource user id.
        val advertiserId = IronSource.getAdvertiserId(activity)
        IronSource.setUserId(advertiserId)
        // Revenue is multiplied by 1000 before logging and tracking; for example, an impression
        // revenue of 0.002 is reported as 2.0. A null revenue counts as 0.0, and a null network as
        // "0".
        IronSource.addImpressionDataListener {
            val revenue = it?.revenue ?: 0.0
            log("IronSource addImpressionDataListener adUnit=${it.adUnit}, adNetwork:${it.adNetwork}, revenue: ${revenue * 1000}")
            ThinkingAnalyticsSDKUtils.trackAdRevenue(
                getIronSourceType(it.adUnit),
                it?.adNetwork ?: "0",
                (it?.revenue ?: 0.0) * 1000,
                "usdollar"
            )
        }

        // Turns on client-side callbacks in the Supersonic adapter config before the SDK starts.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true)
        IronSource.init(activity, appKey, {
            isInit = true // SDK初始化成功
            log("ironSource SDK广告初始化成功")
            // 检查缓存的广告
            AdCacheManger.checkAdCache()
            ThinkingAnalyticsSDKUtils.trackSDKInit("is")
        }, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER)
        IronSource.shouldTrackNetworkState(activity, true)
        val config = ISAdQualityConfig.Builder()
        config.setTestMode(false)
        config.setAdQualityInitListener(object : ISAdQualityInitListener {
            override fun adQualitySdkInitSuccess() {
                log("ironSource Ad Quality SDK初始化成功")
            }

            override fun adQualitySdkInitFailed(error: ISAdQualityInitError?, errorMessage: String?) {
                log("ironSource Ad Quality SDK初始化失败 原因：$error")
            }

        })
        IronSourceAdQuality.getInstance().initialize(activity, appKey, config.build())
    }


    override fun createNativeAd(): IAd? = null

    override fun createBannerAd(): IAd? = IsBanner()

    override fun createInsertAd(): IAd? = IsInsertAd()

    override fun createRewardAd(): IAd? = IsRewardAd()

    override fun createVideoAd(): IAd? = null

    override fun createCustomAd(): IAd? = null

    /**
     * No resources are released here.
     */
    override fun destroy(context: Context) {}

    /**
     * 广告类型： 1=激励视频、2=插页广告、3=横幅广告、6=墙
     */
    private fun getIronSourceType(adUnit: String): Int {
        // Both rewarded spellings map to 1; any unrecognized unit name maps to 0.
        return when (adUnit) {
            "rewarded_video", "rewardedVideo" -> 1
            "interstitial" -> 2
            "banner" -> 3
            "offerwall" -> 6
            else -> 0
        }
    }

}
