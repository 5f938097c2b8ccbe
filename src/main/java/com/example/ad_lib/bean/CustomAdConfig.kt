package com.example.ad_lib.bean

/**

Description:  自定义广告配置bean

 */
data class CustomAdConfig(
    var adDescription: String,//广告描述
    var adTitle: String,//广告标题
    var appIconUrl: String,//广告icon
    var appName: String,//广告名称
    var backgroundUrl: String,//广告静态展示图
    var bannerUrl: String,//广告banner展示图
    var deepLink: String,//跳转地址
    var packName: String,//包名
    var privacyUrl: String,//隐私政策
    var rating: Float,//评分
    var videoUrl: String,//视频地址
    var weight: Double,//权重
    var minRam: Double,//权重区间起点（含）
    var maxRam: Double//权重区间终点（不含）
)
