/*
 * Keeps cross-promotion config from two sources: a bundled asset read by initLocalCustomConfig and
 * a remote JSON file fetched asynchronously by requestInfoConfig through OkHttp. Both drop entries
 * whose packName equals the host app's package. getCustomConfig and privacyUrl prefer the remote
 * copy and fall back to the bundled one. The remote copy is written from OkHttp's callback thread,
 * and failed requests reschedule themselves on the main handler.
 */
package com.example.ad_lib.ad.wsad

import android.text.TextUtils
import com.example.ad_lib.bean.CustomAdConfig
import com.example.ad_lib.bean.CustomConfig
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.net.NetworkManager
import com.example.ad_lib.utils.JsonUtils
import com.example.ad_lib.utils.log
import com.example.ad_lib.utils.ThreadUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlin.text.Charsets
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 描述 : 交叉推广素材管理类
 */
object CustomMaterialManager {

    // 交叉推广配置信息
    private var mCustomConfig: CustomConfig? = null

    // 本地交叉推广配置信息
    private var mLocalCustomConfig: CustomConfig? = null

    /**
     * Each connect, write and read phase is limited to 5 seconds, and the whole call to 10
     * seconds.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .callTimeout(10, TimeUnit.SECONDS)
            .build()

    // 重试次数
    private var retryAttempt = 0.0

    // 交叉推广更新时间
    private var lastUpdateTime: Long = 0

    /**
     * 描述 : 获取隐私协议链接
     */
    val privacyUrl: String?
        get() {
            var privacyUrl = mCustomConfig?.adPrivacy
            // A null or empty remote value falls back to the bundled config; the result is still
            // null if neither carries one.
            if (TextUtils.isEmpty(privacyUrl)) {
                privacyUrl = mLocalCustomConfig?.adPrivacy
            }
            return privacyUrl
        }

    /**
     * 描述 : 获取交叉推广配置信息
     */
    fun getCustomConfig(): List<CustomAdConfig>? {
        val isNetAvailable = NetworkManager.isNetAvailable()
        var customAdList: List<CustomAdConfig>? = null
        // The remote list is used only when the network is up and the list is non-empty; otherwise
        // the bundled list is returned, which is null if it was never loaded.
        if (isNetAvailable) {
            log("网络可用，从线上获取配置")
            if (mCustomConfig?.adCustomList == null || mCustomConfig?.adCustomList?.isEmpty() == true) {
                log("线上配置为空，走本地获取配置")
                customAdList = mLocalCustomConfig?.adCustomList
            } else {
                customAdList = mCustomConfig?.adCustomList
            }
        } else {
            log("网络不可用，从本地获取配置")
            customAdList = mLocalCustomConfig?.adCustomList
        }
        return customAdList
    }

    /**
     * 描述 : 请求线上交叉推广配置信息
     */
    fun requestInfoConfig() {
        // A null mCustomConfig always forces the request, whatever lastUpdateTime holds.
        if (mCustomConfig != null && (System.currentTimeMillis() - lastUpdateTime < 1800000L)) {
            return // 半小时以内刷新过了
        }
        val requestConfig = WCommercialSDK.sdkConfig?.requestConfig
        if (requestConfig != null) {
            val requestUrl =
                " https://static.config-host.example/wb_webview/wsdk_source/config/" + requestConfig.app_name + ".json"
            val request = Request.Builder().url(requestUrl).get().build()
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // 指数退避重试，最长间隔 2^6 秒
                    retryAttempt++
                    val delayMillis: Long = TimeUnit.SECONDS.toMillis(
                        2.0.pow(min(6.0, retryAttempt)).toLong()
                    )
                    // Retries by re-entering requestInfoConfig after 2^retryAttempt seconds,
                    // capped at 64: the first failure waits 2 s, the second 4 s, the sixth and
                    // later 64 s. On re-entry the freshness check runs again.
                    ThreadUtils.mMainHandler.postDelayed({ requestInfoConfig() }, delayMillis)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.code == 200) {
                        // Only a 200 resets the backoff. Any other code closes the response
                        // without retrying and leaves the current config in place.
                        retryAttempt = 0.0
                        val responseBytes = response.body?.bytes()
                        if (responseBytes != null) {
                            // lastUpdateTime moves only when a body was read, and the freshness
                            // check above measures from this value.
                            lastUpdateTime = System.currentTimeMillis()
                            val jsonStr = String(responseBytes, Charsets.UTF_8)
                            mCustomConfig = JsonUtils.fromJson(jsonStr, CustomConfig::class.java)
                            val packName: String =
                                WCommercialSDK.mApplication.packageName
                            // Drops the host app's own package so it never promotes itself;
                            // initLocalCustomConfig applies the same filter to the bundled list.
                            mCustomConfig?.adCustomList?.removeIf { it.packName == packName}
                            log("交叉推广配置返回 = $mCustomConfig")
                        }
                    } else {
                        response.close()
                    }
                }
            })
        } else {
            log("获取交叉推广配置失败，产品唯一标识为空")
        }
    }

    /**
     * 描述 ：初始化本地交叉推广配置信息
     */
    fun initLocalCustomConfig() {
        val stringBuilder = StringBuilder()
        try {
            val inputStream =
                WCommercialSDK.mApplication.resources.assets.open("custom_ad_config.json")
            val inputStreamReader = InputStreamReader(inputStream)
            val bf = BufferedReader(inputStreamReader)
            var line: String?
            while (bf.readLine().also { line = it } != null) {
                // Lines are appended without separators, which leaves the JSON content intact.
                stringBuilder.append(line)
            }
            bf.close()
            inputStreamReader.close()
            inputStream.close()
        } catch (e: IOException) {
            // On an IOException, whatever text was read before the failure is still parsed below.
            e.printStackTrace()
        }
        mLocalCustomConfig =
            JsonUtils.fromJson(stringBuilder.toString(), CustomConfig::class.java)
        val packName = WCommercialSDK.mApplication.packageName
        mLocalCustomConfig?.adCustomList?.removeIf{it.packName == packName}
    }
}
