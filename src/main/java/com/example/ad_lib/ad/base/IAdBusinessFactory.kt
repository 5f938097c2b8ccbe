package com.example.ad_lib.ad.base

/**
 * 广告业务工厂：根据配置中的广告商名称创建广告业务
 */
interface IAdBusinessFactory {

    /**
     * 获取广告业务，不支持的广告商返回 null
     */
    fun getAdBusiness(businessName: String): IAdBusiness?
}
