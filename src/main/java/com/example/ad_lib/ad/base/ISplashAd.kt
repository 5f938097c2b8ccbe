package com.example.ad_lib.ad.base

/**
 * 开屏广告
 */
abstract class ISplashAd : IAd()
