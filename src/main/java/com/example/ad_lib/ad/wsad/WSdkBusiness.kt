/*
 * Supplies the cross-promotion network to the ad framework: only the custom ad factory returns an
 * instance, and every other ad type returns null. init loads the bundled config synchronously and
 * then starts the asynchronous remote fetch, so a custom ad loaded before that fetch completes
 * draws from the bundled list. Only after both are started is init marked successful and the ad
 * cache checked.
 */
package com.example.ad_lib.ad.wsad

import android.app.Activity
import android.content.Context
import com.example.ad_lib.ad.AdCacheManger
import com.example.ad_lib.ad.base.IAd
import com.example.ad_lib.ad.base.IAdBusiness

/**
 * 描述 : wsb交叉推广广告
 */
object WSdkBusiness : IAdBusiness() {

    private var isInitSuccess = false

    override fun createCustomAd(): IAd {
        return WCustomAd()
    }

    override fun createNativeAd(): IAd? {
        return null
    }

    override fun createBannerAd(): IAd? {
        return null
    }

    override fun createVideoAd(): IAd? {
        return null
    }

    override fun createRewardAd(): IAd? {
        return null
    }

    override fun createInsertAd(): IAd? {
        return null
    }

    override fun init(activity: Activity, appId: String, appKey: String, appToken: String) {
        CustomMaterialManager.initLocalCustomConfig()   // 初始化本地配置
        CustomMaterialManager.requestInfoConfig()       // 初始化线上配置
        isInitSuccess = true
        AdCacheManger.checkAdCache()
    }

    override fun isInitSuccess(): Boolean {
        return isInitSuccess
    }

    override fun destroy(context: Context) {}
}
