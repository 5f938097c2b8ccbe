/*
 * Picks one cross-promotion config by weighted random draw and shows it in WCustomAdActivity. load
 * takes the config list from CustomMaterialManager and an optional promotion list from
 * BMSSerViceModule. It gives each kept config a half-open range [minRam, maxRam) on one running
 * total, draws an integer below that total and stores the config whose range holds it. isReady
 * only checks that a config was chosen, and destroy clears it.
 */
package com.example.ad_lib.ad.wsad

import com.example.ad_lib.ad.WCustomAdActivity
import com.example.ad_lib.ad.base.AdChainListener
import com.example.ad_lib.ad.base.IAd
import com.example.ad_lib.bean.CustomAdConfig
import com.example.ad_lib.net.NetworkManager
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.log
import java.util.ArrayList
import java.util.Random

/**
 * 描述 : 自适应广告
 */
class WCustomAd : IAd() {

    // 广告素材配置
    private var customAdConfig: CustomAdConfig? = null

    override fun reLoadAd() {
        this.load(mAdPosition, mAdListener)
    }

    /**
     * 描述 : 根据随机权重选取推广素材
     */
    override fun load(adPosition: String?, adListener: AdChainListener?) {
        this.mAdPosition = adPosition
        this.mAdListener = adListener
        mStartLoadTimeMills = System.currentTimeMillis()
        // onLoad is reported before the selection runs; because the draw is synchronous, onFill or
        // onFillFailed follows within this same call.
        mAdListener?.onLoad()

        val customList = CustomMaterialManager.getCustomConfig()
        val promotionList = BMSSerViceModule.getPromotionList()
        if (customList == null || customList.isEmpty()) {
            mAdListener?.onFillFailed(999999, "AD config null",
                changeMillToSecond(System.currentTimeMillis() - mStartLoadTimeMills)
            )
        } else {
            // Example with own weights 3, 5 and 2: the ranges become [0,3), [3,8) and [8,10), and
            // the running total ends at 10.
            var accumulationWeight = 0.0 // 定义一个权重累计值
            var weightSum = 0.0
            val validConfigList: MutableList<CustomAdConfig> = ArrayList()
            // With no promotion list, or one that names no listed package, every config keeps its own
            // weight. Otherwise, only configs whose package is listed are kept, and they take the promotion's weight.
            val useOwnWeights = promotionList == null || promotionList.none { p -> customList.any { it.packName == p.packName } }
            for (customAdConfig in customList) {
                if (useOwnWeights) {
                    customAdConfig.minRam = accumulationWeight
                    accumulationWeight += customAdConfig.weight
                    customAdConfig.maxRam = accumulationWeight
                    validConfigList.add(customAdConfig)
                } else {
                    for (promotionBean in promotionList) {
                        if (promotionBean.packName == customAdConfig.packName) {
                            // The promotion's weight sets the range; the shared config keeps its own weight.
                            customAdConfig.minRam = accumulationWeight
                            accumulationWeight += promotionBean.weight
                            customAdConfig.maxRam = accumulationWeight
                            validConfigList.add(customAdConfig)
                        }
                    }
                }
            }

            for (customAdConfig in validConfigList) {
                // Summing the range widths gives the same value as the final accumulationWeight.
                weightSum += customAdConfig.maxRam - customAdConfig.minRam
            }

            log("权重之和: weightSum = $weightSum")

            // toInt truncates, so a total of 0.9 fails here and a total of 10.7 draws only from 0
            // to 9.
            if (weightSum.toInt() < 1) {
                mAdListener?.onFillFailed(999999, "AD config weight 0",
                    changeMillToSecond(System.currentTimeMillis() - mStartLoadTimeMills)
                )
                return
            }
            // Draws an integer in [0, weightSum.toInt()); with the example total of 10, a draw of
            // 4 lands in [3,8) and picks the second config.
            val nextInt = Random().nextInt(weightSum.toInt())
            log("随机权重: nextInt = $nextInt")

            // 确定随机数落入的区间
            for (config in validConfigList) {
                // The lower bound is inclusive and the upper bound exclusive, so adjacent ranges
                // never both match.
                if (nextInt >= config.minRam && nextInt < config.maxRam) {
                    customAdConfig = config
                    log("随机素材：customAdConfig = $customAdConfig")
                    mAdListener?.onFill(this,changeMillToSecond(
                        System.currentTimeMillis() - mStartLoadTimeMills
                    ))
                    break
                }
            }
        }
    }

    /**
     * 描述 : 展示广告
     */
    override fun show(fromType: String) {
        // When offline, the selection is redone first, and getCustomConfig then serves the bundled
        // list.
        if (!NetworkManager.isNetAvailable()) {
            this.reLoadAd()
        }

        // activity 页面加载
        val activity = WCommercialSDK.activityRef.get()
        if (activity != null && isReady()) {
            // The !! relies on isReady having just confirmed that a config was chosen.
            WCustomAdActivity.startWCustomAdActivity(
                activity,
                fromType,
                this,
                customAdConfig!!
            )
        } else {
            mAdListener?.onShowFailed(999999,"custom Ad not ready")
        }
    }

    /**
     * 描述 : 是否已准备好广告
     */
    override fun isReady(): Boolean {
        return customAdConfig != null
    }

    override fun getAdType(): String {
        return "CUSTOM"
    }

    /**
     * 描述 : 销毁广告
     */
    override fun destroy() {
        // Clearing the config makes isReady false until the next load picks one.
        customAdConfig = null
    }
}
