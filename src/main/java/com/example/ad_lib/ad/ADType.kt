/*
 * Defines a string key for each ad type and an integer code for six of them. The two functions
 * convert between key and code, and the code is what callbacks and analytics receive.
 */
package com.example.ad_lib.ad

/**
 *广告类型
 */
object ADType {
    /**
     * 激励视频
     */
    const val REWARD = "REWARD"

    /**
     * 插页
     */
    const val INSERT = "INSERT"

    /**
     * 横幅
     */
    const val BANNER = "BANNER"

    /**
     * 开屏
     */
    const val SPLASH = "SPLASH"

    /**
     * 原生
     */
    const val NATIVE = "NATIVE"

    /**
     * 自定义
     */
    const val CUSTOM = "CUSTOM"

    /**
     * 视频
     */
    const val VIDEO = "VIDEO"

    /**
     * 广告类型 value
     */
    fun getAdTypeValue(adType: String): Int {
        // REWARD through CUSTOM map to 1 through 6. VIDEO and any other string, including one in
        // the wrong case, fall to 0.
        return when (adType) {
            REWARD -> {
                1
            }
            INSERT -> {
                2
            }
            BANNER -> {
                3
            }
            SPLASH -> {
                4
            }
            NATIVE -> {
                5
            }
            CUSTOM -> {
                6
            }
            else -> {
                0
            }
        }
    }

    /**
     * 广告类型名称
     */
    fun getAdTypeName(adValue: Int): String {
        return when (adValue) {
            1 -> {
                REWARD
            }
            2 -> {
                INSERT
            }
            3 -> {
                BANNER
            }
            4 -> {
                SPLASH
            }
            5 -> {
                NATIVE
            }
            6 -> {
                CUSTOM
            }
            else -> {
                // Any number outside 1 to 6 maps back to REWARD, so
                // getAdTypeName(getAdTypeValue("VIDEO")) yields REWARD, not VIDEO.
                REWARD
            }
        }
    }
}
