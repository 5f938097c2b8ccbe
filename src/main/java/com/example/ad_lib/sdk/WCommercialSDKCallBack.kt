/*
 * Contract the host app implements to receive outcomes from banner, card, interstitial and reward
 * video ads, purchases, in-app review and Facebook.
 */
package com.example.ad_lib.sdk

import com.example.ad_lib.bean.FaceBookInfo
import com.example.ad_lib.biling.enums.ProductType
import com.example.ad_lib.biling.models.PurchaseInfo

interface WCommercialSDKCallBack {
    fun onBannerShowFail(msg: String)
    fun onBannerShow()
    fun onBannerRemoved()
    fun onCardAdShowFail(msg: String)
    fun onCardAdShow()
    fun onCardAdRemoved()
    /**
     * Callers that omit actualAdType pass 2 to the interstitial callbacks; overriding
     * implementations cannot redeclare these defaults.
     */
    fun onInterstitialShowFail(msg: String, actualAdType: Int = 2)
    fun onInterstitialShow(actualAdType: Int = 2)
    fun onInterstitialClose(actualAdType: Int = 2)
    /**
     * The reward video callbacks default actualAdType to 1 instead.
     */
    fun onRewardVideoShowFail(msg: String, actualAdType: Int = 1)
    fun onRewardVideoShow(actualAdType: Int = 1)
    fun onRewardVideoFinish(actualAdType: Int = 1)
    fun onRewardVideoClose(actualAdType: Int = 1)
    fun onPurchaseSuccess(purchases: PurchaseInfo)
    fun onPurchaseFail(errorCode: Int, errorTypeName: String, errorMsg: String)
    fun onPurchasedProductsFetched(
        productType: ProductType,
        purchases: List<PurchaseInfo>
    )
    /**
     * Receives the exception message from either review stage, or "trigger fail" when there is
     * none.
     */
    fun onReviewTriggerFail(errorMsg: String)
    fun onFbSuccess(msg: FaceBookInfo)
    fun onFbError(msg: String)
    fun onFbCancel()
}
