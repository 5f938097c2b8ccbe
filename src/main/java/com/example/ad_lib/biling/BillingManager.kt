/*
 * Wraps a billing connector in a process-wide singleton that is set up once from a GpConfig and
 * then drives purchase flows and reports their results. initConfig builds and connects the
 * connector, registers one event listener, and only then sets isInit, and every other entry point
 * checks isInit before touching the connector. The listener collects fetched products and
 * acknowledged purchases into in-memory lists, stores a boolean flag per acknowledged or consumed
 * product id through SpUtils, forwards outcomes to the WCommercialSDK callback, and sends success,
 * failure and revenue events to analytics. The purchase methods set currentProductId so that later
 * errors can be attributed to the product being bought.
 */
package com.example.ad_lib.biling

import android.app.Activity
import android.app.Application
import android.text.TextUtils

import com.example.ad_lib.bean.GpConfig
import com.example.ad_lib.biling.enums.ErrorType
import com.example.ad_lib.biling.enums.ProductType
import com.example.ad_lib.biling.enums.SkuProductType
import com.example.ad_lib.biling.enums.SupportState
import com.example.ad_lib.biling.models.BillingResponse
import com.example.ad_lib.biling.models.ProductInfo
import com.example.ad_lib.biling.models.PurchaseInfo
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.SpUtils
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.example.ad_lib.utils.ToastUtils
import com.example.ad_lib.utils.log

object BillingManager {

    /**
     * Becomes true only at the end of a successful initConfig, and billingConnector is assigned
     * only on that path, so every use of the lateinit connector is guarded by this flag.
     */
    private var isInit = false
    private lateinit var billingConnector: BillingConnector
    /**
     * Only ever appended to and never cleared, so the same purchase can appear more than once:
     * each purchased-products query adds its acknowledged items, and onPurchaseAcknowledged adds
     * as well.
     */
    private val purchasedInfoList = mutableListOf<PurchaseInfo>()

    /**
     * A null config is rejected before the isInit check, and a config without purchases returns
     * without setting isInit, so a later call with a different config can still initialise the
     * module.
     */
    fun initConfig(application: Application, gpConfig: GpConfig?) {
        if (gpConfig == null) {
            log("BillingConnector", "GooglePlay结算服务启动失败, gp配置为null")
            return
        }
        if (isInit) return
        if (!gpConfig.isNeedPurchase) {
            log("BillingConnector", "该项目不需要内购，不用初始化该模块")
            return
        }
        billingConnector = BillingConnector(application, gpConfig.license_key)
            .setConsumableIds(gpConfig.consumableIds)
            .setNonConsumableIds(gpConfig.nonConsumableIds)
            .setSubscriptionIds(gpConfig.subscribeIds)
            .autoAcknowledge()
            .autoConsume()
            .enableLogging()
            .connect()

        billingConnector.setBillingEventListener(object : BillingEventListener {
            override fun onProductsFetched(productDetails: List<ProductInfo>) {
                // 获取商品列表回调
                for (productDetail in productDetails) {
                    log("BillingConnector", "商品列表回调onProductsFetched：product = ${productDetail.product}")
                    // Every fetch appends to the list without clearing it, so repeated fetches
                    // accumulate entries.
                    fetchedProductInfoList.add(productDetail)
                }
            }

            override fun onPurchasedProductsFetched(
                productType: ProductType,
                purchases: List<PurchaseInfo>
            ) {
                // 从Play管理中心查询购买商品时触发回调
                // productType: 本次查询请求 商品类型
                when (productType) {
                    ProductType.INAPP -> {
                        log("BillingConnector", "从Play管理中心查询购买商品时触发回调 内购商品个数 = ${purchases.size}")
                    }
                    ProductType.SUBS -> {
                        log("BillingConnector", "从Play管理中心查询购买商品时触发回调 订阅商品个数 = ${purchases.size}")
                    }
                    ProductType.COMBINED -> {
                        log("BillingConnector", "从Play管理中心查询购买商品时触发回调 恢复商品个数 = ${purchases.size}")
                    }
                    else -> {
                        log("BillingConnector", "None of the above ProductType match")
                    }
                }
                for (purchase in purchases) {
                    log(
                        "BillingConnector",
                        "已购买商品product = ${purchase.product}, skuProductType = ${purchase.skuProductType} isConsume = ${purchase.isAcknowledged}"
                    )
                    // Only acknowledged purchases are flagged and stored, but the SDK callback
                    // below still receives the full unfiltered list.
                    if (purchase.isAcknowledged) {
                        setNonConsumablePurchased(purchase.product)
                        purchasedInfoList.add(purchase)
                    }
                }
                WCommercialSDK.mWCommercialAdCallBack?.onPurchasedProductsFetched(
                    productType,
                    purchases
                )
            }

            override fun onProductsPurchased(purchases: List<PurchaseInfo>) {
                // 商品购买成功时触发回调
                log("BillingConnector", "商品购买成功时触发回调 个数：" + purchases.size)
                for (purchase in purchases) {
                    log("BillingConnector", "onProductsPurchased 已购买商品product：${purchase.product}" + " 个数：${purchase.quantity}")
                }
                // No success callback is sent here, because success is reported later from the
                // acknowledge or consume events.
                WCommercialSDK.hideLoadingDialog()
            }

            override fun onPurchaseAcknowledged(purchase: PurchaseInfo) {
                // 商品购买成功时触发回调
                log("BillingConnector", "商品购买成功时触发回调onPurchaseAcknowledged product: ${purchase.product}")
                purchasedInfoList.add(purchase)
                setNonConsumablePurchased(purchase.product)
                WCommercialSDK.mWCommercialAdCallBack?.onPurchaseSuccess(purchase)

                // Subscriptions skip the purchase-success event but still have their revenue
                // tracked below.
                if (purchase.skuProductType != SkuProductType.SUBSCRIPTION) {
                    ThinkingAnalyticsSDKUtils.trackBillingPurchaseSuccess(purchase.product)
                }
                // TA 上报收入
                trackBillingRevenue(purchase)
            }

            // A consumed product also gets its flag set and a success callback, but it is not
            // added to purchasedInfoList.
            override fun onPurchaseConsumed(purchase: PurchaseInfo) {
                // 购买消费时会触发回调
                log("BillingConnector", "购买消费时会触发回调onPurchaseConsumed product: ${purchase.product}")
                setNonConsumablePurchased(purchase.product)
                WCommercialSDK.mWCommercialAdCallBack?.onPurchaseSuccess(purchase)
                ThinkingAnalyticsSDKUtils.trackBillingPurchaseSuccess(purchase.product)
// TA 上报收入
trackBillingRevenue(purchase)
}

override fun onBillingError(
billingConnector: BillingConnector,
response: BillingResponse
) {
// 调取API发生错误时会触发回调
when (response.errorType) {
// Each listed type has an empty branch, so only unmatched types reach the else log, and every type
// is logged after the when.
ErrorType.CLIENT_NOT_READY -> {}
ErrorType.CLIENT_DISCONNECTED -> {}
ErrorType.PRODUCT_NOT_EXIST -> {}
ErrorType.CONSUME_ERROR -> {}
ErrorType.CONSUME_WARNING -> {}
ErrorType.ACKNOWLEDGE_ERROR -> {}
ErrorType.ACKNOWLEDGE_WARNING -> {}
ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR -> {}
ErrorType.BILLING_ERROR -> {}
ErrorType.USER_CANCELED -> {}
ErrorType.SERVICE_UNAVAILABLE -> {}
ErrorType.BILLING_UNAVAILABLE -> {}
ErrorType.ITEM_UNAVAILABLE -> {}
ErrorType.DEVELOPER_ERROR -> {}
ErrorType.ERROR -> {}
ErrorType.ITEM_ALREADY_OWNED -> {}
ErrorType.ITEM_NOT_OWNED -> {}
else -> {
log(
"BillingConnector",
"None of the above ErrorType match"
)
}
}
log(
"BillingConnector",
"Error type: ${response.errorType} Response code: ${response.responseCode} Message: ${response.debugMessage}"
)
// BILLING_ERROR gets no toast, no failure callback and no hiding of the loading dialog. Every
// other type is reported against currentProductId, if one is set, and is shown as a toast that
// uses the debug message or, when that message is empty, the error type name.
if (ErrorType.BILLING_ERROR == response.errorType) {
// 不处理这个
} else {
currentProductId?.let {
ThinkingAnalyticsSDKUtils.trackBillingPurchaseFailed(it, response.errorType.toString(),
    response.debugMessage ?: ""
)
}
if (TextUtils.isEmpty(response.debugMessage)) {
    ToastUtils.showToast(response.errorType.toString())
} else {
    ToastUtils.showToast(response.debugMessage)
}
WCommercialSDK.mWCommercialAdCallBack?.onPurchaseFail(
    response.responseCode,
    response.errorType.toString(),
    response.debugMessage ?: ""
)
WCommercialSDK.hideLoadingDialog()
}
}
})
isInit = true
}

/**
 * This value is never cleared, so an error raised after an earlier purchase attempt is still
 * attributed to that last product id.
 */
private var currentProductId: String? = null

/**
 * Before init, the connector is not called at all, and the caller receives an immediate failure
 * with code 999999 and PRODUCT_NOT_EXIST.
 */
fun purchase(activity: Activity, productId: String) {
    if (isInit) {
        currentProductId = productId
        billingConnector.purchase(activity, productId)
    } else {
        WCommercialSDK.hideLoadingDialog()
        WCommercialSDK.mWCommercialAdCallBack?.onPurchaseFail(
            999999,
            ErrorType.PRODUCT_NOT_EXIST.toString(),"no purchase"
        )
    }
}

/**
 * This follows the same path as purchase, but starts a subscription flow on the connector.
 */
fun subscribe(activity: Activity, productId: String) {
    if (isInit) {
        currentProductId = productId
        billingConnector.subscribe(activity, productId)
    } else {
        WCommercialSDK.hideLoadingDialog()
        WCommercialSDK.mWCommercialAdCallBack?.onPurchaseFail(
            999999,
            ErrorType.PRODUCT_NOT_EXIST.toString(),"no purchase"
        )
    }
}

/**
 * The default is false. The flag is set for every acknowledged or consumed product, not only
 * non-consumable ones, and no code here ever resets it.
 */
fun isNonConsumablePurchased(productId: String): Boolean {
    return SpUtils.obtain().getBoolean("KEY_NON_CONSUMABLE_ID_REC_$productId", false)
}

private fun setNonConsumablePurchased(productId: String) {
    SpUtils.obtain().save("KEY_NON_CONSUMABLE_ID_REC_$productId", true)
}

/**
 * The type code is 2 for subscriptions and 1 otherwise. For example, priceAmountMicros of 4990000
 * gives 4.99, which is reported as 4990.0. When details are missing, the price is 0.0 and the
 * currency is the literal string "null".
 */
private fun trackBillingRevenue(purchaseInfo: PurchaseInfo) {
    var price = 0.0
    var priceCurrencyCode: String? = null
    // Subscriptions are priced from the first offer's first pricing phase only.
    if (purchaseInfo.skuProductType == SkuProductType.SUBSCRIPTION) {
        // 收入 = pricingPhaseList[0] 的价格
        price = purchaseInfo.productInfo?.subscriptionOfferDetails?.get(
            0
        )?.pricingPhases?.pricingPhaseList?.get(0)?.priceAmountMicros?.let { it / 1000000.0 } ?: 0.0
        // 先取第一个阶段的货币单位
        priceCurrencyCode =
            purchaseInfo.productInfo?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
                0
            )?.priceCurrencyCode ?: "null"
        ThinkingAnalyticsSDKUtils.trackBillingPurchaseRevenue(purchaseInfo.product, 2, price * 1000, priceCurrencyCode)
    } else {
        // 收入 = 一次性购买的价格
        price =
            purchaseInfo.productInfo?.oneTimePurchaseOfferDetails?.priceAmountMicros?.let { it / 1000000.0 } ?: 0.0
        priceCurrencyCode =
            purchaseInfo.productInfo?.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: "null"
        ThinkingAnalyticsSDKUtils.trackBillingPurchaseRevenue(purchaseInfo.product, 1, price * 1000, priceCurrencyCode)
    }

}


/**
 * isInit is not reset here, so a later initConfig returns early and does not build a new
 * connector.
 */
fun releaseBilling() {
    if (isInit) {
        billingConnector.release()
    }
}

/**
 * Returns false before init, without querying the connector.
 */
fun isSupportProductDetail(): Boolean {
return if (isInit) {
billingConnector.isSupportProductDetail() == SupportState.SUPPORTED
} else false
}

private val fetchedProductInfoList = mutableListOf<ProductInfo>()
/**
 * Returns the mutable backing list itself, so callers see later additions as they happen.
 */
val productList get() = fetchedProductInfoList

/**
 * Returns the live mutable list of stored purchases, not a snapshot.
 */
val purchaseInfoList get() = purchasedInfoList

}
