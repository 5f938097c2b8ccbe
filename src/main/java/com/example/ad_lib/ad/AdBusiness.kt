/*
 * Groups the string constants that name ad providers, such as MAX and ADMOB.
 */
package com.example.ad_lib.ad

/**
 * 广告商类型
 */
object AdBusiness {
    /**
     * max广告商
     */
    const val MAX = "MAX"

    /**
     * admob广告商
     */
    const val ADMOB = "ADMOB"

    const val WS = "WS"

    const val IS = "IS"
}
