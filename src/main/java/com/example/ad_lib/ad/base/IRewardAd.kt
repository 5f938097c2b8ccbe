package com.example.ad_lib.ad.base

/**
 * 激励视频广告
 */
abstract class IRewardAd : IAd()
