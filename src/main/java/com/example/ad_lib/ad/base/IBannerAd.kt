package com.example.ad_lib.ad.base

/**
 * 横幅广告
 */
abstract class IBannerAd : IAd() {

    /**
     * 隐藏横幅广告
     */
    abstract fun hideBanner()
}
