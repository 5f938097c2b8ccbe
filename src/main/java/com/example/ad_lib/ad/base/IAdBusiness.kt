/*
 * Defines the contract each ad network integration fulfils: report whether its SDK started, start
 * it with credentials, build ad objects per format, and release resources. createAd turns a format
 * string into a call to the matching factory method, so callers select a format by string key
 * alone.
 */
package com.example.ad_lib.ad.base

import android.app.Activity
import android.content.Context

/**
 * 广告业务统一接口
 */
abstract class IAdBusiness {

    /**
    判断SDK是否初始化成功
     */
    abstract fun isInitSuccess():Boolean

    /**
     * SDK初始化
     */
    abstract fun init(activity: Activity, appId: String, appKey: String, appToken:String)

    /**
     * 获取广告对象
     */
    fun createAd(adType:String):IAd?{
        // Matching is exact and case-sensitive: "BANNER" calls createBannerAd, while "banner"
        // matches nothing.
        when(adType){
            "NATIVE"->{ return createNativeAd()}
            "BANNER"->{ return createBannerAd()}
            "INSERT"->{ return createInsertAd()}
            "REWARD"->{ return createRewardAd()}
            "CUSTOM"->{ return createCustomAd()}
            "VIDEO"->{return createVideoAd()}
        }
        // Unknown type strings yield null, the same result a network gives for a format it does
        // not offer.
        return null
    }


    /**
     * 创建原生广告
     */
    abstract fun createNativeAd():IAd?

    /**
     * 创建Banner广告
     */
    abstract fun createBannerAd():IAd?

    /**
     *  创建插屏广告
     */
    abstract fun createInsertAd():IAd?

    /**
     * 创建激励视频广告
     */
    abstract fun createRewardAd():IAd?


    /**
     * 创建视频广告
     */
    abstract fun createVideoAd():IAd?

    /**
     * 创建平台自定义广告
     */
    abstract fun createCustomAd():IAd?


    /**
     * 销毁资源
     */
    abstract fun destroy(context: Context)
}
