/*
 * A lazily created singleton over one private SharedPreferences file, ad_lib_sp, in the host
 * application, with typed save and get methods and keys for ad display counts. Saves use apply, so
 * they reach disk asynchronously while later reads already see the new value.
 */
package com.example.ad_lib.utils

import android.content.Context
import android.content.SharedPreferences
import com.example.ad_lib.sdk.WCommercialSDK

/**
 * SharedPreferences 工具类，数据保存在宿主应用的 SharedPreferences 中
 */
class SpUtils private constructor() {

    // 首次读写时才取 WCommercialSDK.mApplication，所以须在 init 之后使用
    private val mSp: SharedPreferences by lazy {
        WCommercialSDK.mApplication.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    fun save(key: String, value: Int) {
        mSp.edit().putInt(key, value).apply()
    }

    fun save(key: String, value: Boolean) {
        mSp.edit().putBoolean(key, value).apply()
    }

    /**
     * Passing null removes the key, so getString returns null for it again.
     */
    fun save(key: String, value: String?) {
        mSp.edit().putString(key, value).apply()
    }

    fun getInt(key: String, defValue: Int): Int {
        return mSp.getInt(key, defValue)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mSp.getBoolean(key, defValue)
    }

    /**
     * 未保存过时返回 null
     */
    fun getString(key: String): String? {
        return mSp.getString(key, null)
    }

    companion object {
        private const val SP_NAME = "ad_lib_sp"

        // 插屏广告展示次数
        const val KEY_INTER_DISPLAY_TIMES = "KEY_INTER_DISPLAY_TIMES"

        // 卡片广告展示次数
        const val KEY_CARD_DISPLAY_TIMES = "KEY_CARD_DISPLAY_TIMES"

        // 开屏广告展示次数
        const val KEY_SPLASH_DISPLAY_TIMES = "KEY_SPLASH_DISPLAY_TIMES"

        /**
         * by lazy is synchronized by default, so concurrent first calls to obtain share one
         * instance.
         */
        private val instance: SpUtils by lazy { SpUtils() }

        fun obtain(): SpUtils {
            return instance
        }
    }
}
