/*
 * Mutable data holder for purchase settings, with product IDs split into three lists by kind.
 */
package com.example.ad_lib.bean

data class GpConfig (
    var isNeedPurchase: Boolean,
    var license_key: String,
    var consumableIds: List<String>, // 消耗型
    var nonConsumableIds: List<String>, // 非消耗型
    var subscribeIds: List<String> // 订阅

)
