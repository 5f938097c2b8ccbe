/*
 * Routes show requests for reward, interstitial, native, custom, banner and card placements either
 * to a cached ad or to a load with a time limit. It relies on two maps that init fills from the
 * SDK config: ad configs keyed by type, and initialized businesses keyed by business name. The
 * reward and interstitial paths walk the online-configured type list twice. The first pass looks
 * for a ready cache to show, and the second looks for the first type whose configured business has
 * initialized, so that type can be loaded. The banner and card placements share flags, so a card
 * can hide the banner and hideCardAd can bring it back.
 */
package com.example.ad_lib.ad

import android.app.Activity

import com.example.ad_lib.ad.base.IAdBusiness
import com.example.ad_lib.ad.base.IAdBusinessFactory
import com.example.ad_lib.ad.ironSource.IsBusiness
import com.example.ad_lib.bean.AdConfigBean
import com.example.ad_lib.bean.SDKConfig
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.AdProcessType
import com.example.ad_lib.utils.log
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils

object AdManager {
    /**
     * Keyed by business name from SDKConfig.business and holds only businesses the factory could
     * create. The reward and interstitial fallback passes read it to check isInitSuccess.
     */
    val mBusinessMap: MutableMap<String, IAdBusiness> = mutableMapOf()
    /**
     * Keyed by ad type name. Each value's business field links a type to its entry in
     * mBusinessMap.
     */
    val mConfigMap: MutableMap<String, AdConfigBean> = mutableMapOf()
    /**
     * Location passed to the last showBannerAd call, starting at 0. hideCardAd reuses it when it
     * restores the banner.
     */
    private var mBannerLocation = 0
    /**
     * The two steps are independent. Calling init again adds to both maps and replaces entries
     * with the same key, while older entries remain.
     */
    fun init(activity: Activity, sdkConfig: SDKConfig, factory: IAdBusinessFactory) {
        parseAdConfig(sdkConfig)
        parseBusiness(activity, sdkConfig, factory)
    }

    /**
     * 激励视频广告 ,业务层判断播放模式，调用此接口
     *
     */
    fun showRewardAd() {
        // List order is the priority order, so the first usable type wins in both passes. For
        // example, if the list maps to BANNER, A and B and only B is cached, BANNER is skipped, A
        // logs "无", and B is shown with placement "REWARD".
        val rvRequestType = BMSSerViceModule.getRvRequestType()
        if (!rvRequestType.isNullOrEmpty()) {
            var hasShow = false
            for (type in rvRequestType) {
                val adTypeName = ADType.getAdTypeName(type)
                // BANNER is skipped in both passes. A list that holds only BANNER therefore ends
                // in the failure branch below.
                if ("BANNER" == adTypeName) {
                    log("【激励视频广告位】请求 忽略 $adTypeName 类型缓存")
                    continue
                }
                if (AdCacheManger.isCacheDone(adTypeName)) {
                    log("【激励视频广告位】请求 $adTypeName 类型缓存接口：有")
                    //1、本类型缓存--有--展示
                    AdCacheManger.showAdByCache(adTypeName, "REWARD")
                    hasShow = true
                    break
                }
                log("【激励视频广告位】请求 $adTypeName 类型缓存接口：无")
            }
            //2、所有缓存--无--重新加载
            if (!hasShow) {
                // Second pass runs only when nothing was cached. It starts at most one load, for
                // the first type other than BANNER whose business is registered and initialized.
                var isClickLoad = false
                for (type in rvRequestType) {
                    val adTypeName = ADType.getAdTypeName(type)
                    if ("BANNER" == adTypeName) continue
                    val configBean = mConfigMap[adTypeName]
                    // A type with no config entry gives a null key. That key cannot match, because
                    // the map's keys are non-null Strings, so the type is passed over.
                    if (mBusinessMap.containsKey(configBean?.business)) {
                        val iAdBusiness = mBusinessMap[configBean?.business]
                        // A registered business whose init has not succeeded is skipped, and the
                        // next type is tried.
                        if (iAdBusiness?.isInitSuccess() == true) {
                            log("【激励视频广告位】无可用类型缓存，重新加载${adTypeName}类型，等待展示时间5s")
                            isClickLoad = true
                            AdCacheManger.loadAndShowLimitTime(adTypeName, "REWARD")
                            break
                        }
                    }
                }
                // Reached when every non-BANNER type lacked a config, a registered business or a
                // successful init. The callback, the tracker and the loading dialog are all
                // handled here.
                if (!isClickLoad) {
                    log("【激励视频广告位】无可用类型缓存,所有广告源未初始化")
                    WCommercialSDK.mWCommercialAdCallBack?.onRewardVideoShowFail("【激励视频广告位】无可用类型缓存,所有广告源未初始化")
                    // In the reward, interstitial and card failure branches, the tracker receives
                    // these same 0f and 999999 values, with only the message changing.
                    ThinkingAnalyticsSDKUtils.trackRVAd(
                        AdProcessType.SHOW_FAILED,
                        0f,
                        999999,
                        "【激励视频广告位】无可用类型缓存,所有广告源未初始化"
                    )
                    WCommercialSDK.hideLoadingDialog()
                }
            }

        } else {
            log("【激励视频广告位】展示控制类型参数配置为空")
            WCommercialSDK.mWCommercialAdCallBack?.onRewardVideoShowFail("【激励视频广告位】展示控制类型参数配置为空")
            ThinkingAnalyticsSDKUtils.trackRVAd(
                AdProcessType.SHOW_FAILED,
                0f,
                999999,
                "【激励视频广告位】展示控制类型参数配置为空"
            )
            WCommercialSDK.hideLoadingDialog()
        }
    }

    /**
     * 插屏广告
     */
    fun showInterAd() {
        // Uses the same two-pass logic as showRewardAd, but with placement "INSERT" and the
        // interstitial callback and tracker.
        val interRequestType = BMSSerViceModule.getInterRequestType()
        if (!interRequestType.isNullOrEmpty()) {
            var hasShow = false
            for (type in interRequestType) {
                val adTypeName = ADType.getAdTypeName(type)
                if ("BANNER" == adTypeName) {
                    log("【插屏广告位】请求 忽略 $adTypeName 类型缓存")
                    continue
                }
                if (AdCacheManger.isCacheDone(adTypeName)) {
                    log("【插屏广告位】请求 $adTypeName 类型缓存接口：有")
                    //1、本类型缓存--有--展示
                    AdCacheManger.showAdByCache(adTypeName, "INSERT")
                    hasShow = true
                    break
                }
                log("【插屏广告位】请求 $adTypeName 类型缓存接口：无")
            }
            //2、所有缓存--无--重新加载
            if (!hasShow) {
                var isClickLoad = false
                for (type in interRequestType) {
                    val adTypeName = ADType.getAdTypeName(type)
                    if ("BANNER" == adTypeName) continue
                    val configBean = mConfigMap[adTypeName]
                    if (mBusinessMap.containsKey(configBean?.business)) {
                        val iAdBusiness = mBusinessMap[configBean?.business]
                        if (iAdBusiness?.isInitSuccess() == true) {
                            log("【插屏广告位】无可用类型缓存，重新加载${adTypeName}类型，等待展示时间5s")
                            isClickLoad = true
                            AdCacheManger.loadAndShowLimitTime(adTypeName, "INSERT")
                            break
                        }
                    }
                }
                if (!isClickLoad) {
                    log("【插屏广告位】无可用类型缓存,所有广告源未初始化")
                    WCommercialSDK.mWCommercialAdCallBack?.onInterstitialShowFail("【插屏广告位】无可用类型缓存,所有广告源未初始化")
                    ThinkingAnalyticsSDKUtils.trackInterAd(
                        AdProcessType.SHOW_FAILED,
                        0f,
                        999999,
                        "【插屏广告位】无可用类型缓存,所有广告源未初始化"
                    )
                    WCommercialSDK.hideLoadingDialog()
                }
            }

        } else {
            log("【插屏广告位】插屏控制类型参数配置为空")
            WCommercialSDK.mWCommercialAdCallBack?.onInterstitialShowFail("【插屏广告位】插屏控制类型参数配置为空")
            ThinkingAnalyticsSDKUtils.trackInterAd(
                AdProcessType.SHOW_FAILED,
                0f,
                999999,
                "【插屏广告位】插屏控制类型参数配置为空"
            )
            WCommercialSDK.hideLoadingDialog()
        }
    }

    /**
     * Unlike reward and interstitial, this path has no type list and no init check, and it has no
     * failure callback. On a cache miss it always starts a timed load.
     */
    fun showNativeAd() {
        if (AdCacheManger.isCacheDone("NATIVE")) {
            log("【NATIVE广告】NATIVE广告缓存接口：有")
            AdCacheManger.showAdByCache("NATIVE", "NATIVE")
        } else {
            log("【NATIVE广告】NATIVE广告缓存接口：无 重新加载，等待展示时间5s")
            AdCacheManger.loadAndShowLimitTime("NATIVE", "NATIVE")
        }
    }

    /**
     * Uses the same cache-or-load logic as showNativeAd, for the CUSTOM type and placement.
     */
    fun showCustomAd() {
        if (AdCacheManger.isCacheDone("CUSTOM")) {
            log("【NATIVE广告】NATIVE广告缓存接口：有")
            AdCacheManger.showAdByCache("CUSTOM", "CUSTOM")
        } else {
            log("【NATIVE广告】NATIVE广告缓存接口：无 重新加载，等待展示时间5s")
            AdCacheManger.loadAndShowLimitTime("CUSTOM", "CUSTOM")
        }
    }


    /**
     * If two configs share a type, the later one replaces the earlier one in mConfigMap.
     */
    private fun parseAdConfig(sdkConfig: SDKConfig) {
        for (adConfig in sdkConfig.adConfig) {
            mConfigMap[adConfig.type] = adConfig
        }
        // The map call is used only to log each entry, and its result list is discarded.
        mConfigMap.entries.map {
            log("nameConfigMap ${it.value.name} - ${it.value.type}")
        }
    }

    private fun parseBusiness(
        context: Activity,
        sdkConfig: SDKConfig,
        iAdBusinessFactory: IAdBusinessFactory
    ) {
        for (business in sdkConfig.business) {
            // When the factory returns null for a name, that business is skipped. Otherwise init
            // runs before the business is stored, so the map can hold businesses whose init later
            // fails.
            val adBusiness = iAdBusinessFactory.getAdBusiness(business.name)?.apply {
                init(context, business.appId, business.appKey, business.token)
            }
            adBusiness?.let {
                mBusinessMap[business.name] = it
            }
        }
    }

    /**
     * Description Banner广告
     */
    private var mIsBannerNeedShow = false

    fun isBannerNeedShow(): Boolean {
        return mIsBannerNeedShow
    }

    /**
     * Read by hideCardAd to restore the banner at the position it last had.
     */
    fun getBannerLocation(): Int {
        return mBannerLocation
    }

    // 展示Banner广告
    fun showBannerAd(location: Int) {
        // A visible card is closed before the banner is shown.
        if (CardAdManager.isShowingCardAd) {
            hideCardAd()
        }
        // The location and the flag are set before the cache check, so they stay set even when the
        // show fails below.
        mBannerLocation = location
        mIsBannerNeedShow = true
        if (AdCacheManger.isCacheDone("BANNER")) {
            log("【Banner广告】Banner广告缓存接口：有")
            // 1、有缓存---直接展示
            AdCacheManger.showAdByCache("BANNER", "BANNER")
        } else {
            // Banner availability is checked against IsBusiness directly, not through mConfigMap
            // and mBusinessMap as the reward and interstitial paths do.
            if (IsBusiness.isInitSuccess()) {
                log("【Banner广告】Banner广告缓存接口：无 重新加载，等待展示时间5s")
                AdCacheManger.loadAndShowLimitTime("BANNER", "BANNER")
            } else {
                log("【Banner广告】无可用类型缓存,所有广告源未初始化")
                WCommercialSDK.mWCommercialAdCallBack?.onBannerShowFail("【Banner广告】无可用类型缓存,所有广告源未初始化")
                ThinkingAnalyticsSDKUtils.trackBannerAd(AdProcessType.SHOW_FAILED)
            }
        }
    }

    // 隐藏Banner广告
    fun hideBannerAd(): Boolean {
        // Clearing the flag stops a later hideCardAd from bringing the banner back. The return
        // value comes from AdCacheManger.
        mIsBannerNeedShow = false
        return AdCacheManger.hideBannerAd()
    }


    /**
     * Description 自定义卡片广告
     */
    private var mIsInterruptBannerShow = false

    fun showCustomCardAd() {
        if (isBannerNeedShow()) {
            //记录当前banner被卡片广告中断
            mIsInterruptBannerShow = true
            // banner广告展示时卡片广告优先展示 先隐藏banner广告（保留需展示标记，隐藏卡片后恢复）
            AdCacheManger.hideBannerAd()
        }
        // The banner is hidden before any card source is checked. When no card can be shown, its
        // reload (AdEngine.onClose) shows it again, as no card is up.
        val cardRequestType = BMSSerViceModule.getCardRequestType()
        // The card path never starts a load: it shows only what is already ready. Any type other
        // than NATIVE or CUSTOM is logged and skipped.
        if (!cardRequestType.isNullOrEmpty()) {
            var showAd = false
            for (type in cardRequestType) {
                val adType = ADType.getAdTypeName(type)

                if ("NATIVE" == adType) {
                    if (AdCacheManger.isCacheDone(adType)) {
                        log("【卡片广告位】请求 $adType 类型缓存接口：有")
                        AdCacheManger.showAdByCache(adType, "NATIVE")
                        showAd = true
                        break
                    } else {
                        log("【卡片广告位】请求 $adType 类型缓存接口：无")
                    }
                } else if ("CUSTOM" == adType) {
                    // CUSTOM readiness is tracked by CardAdManager, not by AdCacheManger's cache.
                    if (CardAdManager.hasCustomCardAd()) {
                        log("【卡片广告位】请求 $adType 类型缓存接口：有")
                        CardAdManager.showCardView()
                        showAd = true
                        break
                    } else {
                        log("【卡片广告位】请求 $adType 类型缓存接口：无")
                    }
                } else {
                    log("【卡片广告位】请求 忽略 $adType 类型缓存,暂不支持")
                }
            }
            // Reached when no NATIVE cache or custom card was ready for any listed type.
            if (!showAd) {
                log("【卡片广告位】无可用类型缓存")
                WCommercialSDK.mWCommercialAdCallBack?.onCardAdShowFail("【卡片广告位】无可用类型缓存")
                ThinkingAnalyticsSDKUtils.trackAdCardShowFailed(999999, "【卡片广告位】无可用类型缓存")
                WCommercialSDK.hideLoadingDialog()
            }
        } else {
            log("【卡片广告位】展示控制类型参数配置为空")
            WCommercialSDK.mWCommercialAdCallBack?.onCardAdShowFail("【卡片广告位】展示控制类型参数配置为空")
            ThinkingAnalyticsSDKUtils.trackAdCardShowFailed(999999, "【卡片广告位】展示控制类型参数配置为空")
            WCommercialSDK.hideLoadingDialog()
        }
    }

    /**
     * 隐藏卡片广告
     * 如果banner广告被卡片广告中断且仍需展示，隐藏卡片后重新展示banner广告
     */
    fun hideCardAd() {
        // The banner returns only if a card interrupted it and hideBannerAd has not run since.
        // mIsInterruptBannerShow is left set here, so a later hideCardAd calls showBannerAd again
        // while the banner is still wanted.
        CardAdManager.hideCardView()
        if (mIsInterruptBannerShow && mIsBannerNeedShow) {
            showBannerAd(getBannerLocation())
        }
    }
}
