package com.example.ad_lib.ad.base

/**
 * 插屏广告
 */
abstract class IInsertAd : IAd()
