/*
 * Mutable bundle combining the other config beans; only thConfig and productPriceMap may be null.
 */
package com.example.ad_lib.bean

data class SDKConfig(
    var business: List<BusinessBean>,
    var adConfig: List<AdConfigBean>,
    var requestConfig: RequestConfig,
    var ajConfig: AjConfig,
    var thConfig: ThinkingConfig?,
    var gpConfig: GpConfig,
    var productPriceMap: HashMap<String, Double>?
)
