package com.example.ad_lib.ad.base

/**
 * 原生广告
 */
abstract class INativeAd : IAd()
