package com.example.ad_lib.bean

/**

Description: 自定义广告配置

 */
data class CustomConfig(
    var adPrivacy: String,
    var adCustomList: MutableList<CustomAdConfig>?
)
