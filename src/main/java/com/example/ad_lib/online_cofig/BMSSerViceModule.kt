/*
 * Loads an ad configuration JSON, first from a bundled asset and then from a remote server, and
 * exposes typed lists and switches parsed from it. getInfoConfig lazily caches the asset text in
 * mConfigInfoJsonStr. requestInfoConfig replaces that text with the "data" object of a remote
 * response and re-runs every parser. Each list getter parses on demand from getInfoConfig() while
 * its cached field is unset, so values come from the asset until a remote fetch succeeds. All
 * state lives in fields of this singleton, which callers and the OkHttp callback threads both read
 * and write.
 */
package com.example.ad_lib.online_cofig

import android.content.Context
import com.example.ad_lib.bean.NativeIdBean
import com.example.ad_lib.bean.NativeIdList
import com.example.ad_lib.bean.PromotionBean
import com.example.ad_lib.bean.PromotionWeightList
import com.example.ad_lib.bean.SplashIdBean
import com.example.ad_lib.bean.SplashIdList
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.JsonUtils
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.example.ad_lib.utils.ThreadUtils
import com.example.ad_lib.utils.log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Description: BMS 工具类
 */
object BMSSerViceModule {

    /**
     * Set just before the request is enqueued and cleared in both callbacks, so a call made while
     * a request is in flight returns at once.
     */
    private var isLoading = false
    /**
     * Time of the last HTTP 200 that had a body. Because it starts at 0, the first call always
     * passes the 30-minute check.
     */
    private var lastUpdateTime = 0L
    /**
     * Kept as a Double so it can feed pow directly. It is incremented on each network failure and
     * reset to 0 on any HTTP 200.
     */
    private var retryAttempt = 0.0
    /**
     * Each of connect, write and read may take up to 5 seconds, but the whole call is cut off at
     * 10 seconds.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS) // 设置写的超时时间
        .readTimeout(5, TimeUnit.SECONDS) //设置读取超时时间
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Holds the raw config JSON. It is null until it is read from the asset or replaced by the
     * remote "data" object.
     */
    private var mConfigInfoJsonStr: String? = null
    /**
     * The cached lists stay null until their key parses. A later failed parse leaves the previous
     * value in place.
     */
    private var mInterConfig: List<Int>? = null
    private var mSplashConfig: List<Int>? = null
    private var mInterRequestTypeList: List<Int>? = null
    private var mRvRequestTypeList: List<Int>? = null
    private var mCardAdRequestTypeList: List<Int>? = null
    private var mCardConfig: List<Int>? = null

    /**
     * Read from key "GM", and set back to 1 when that key can't be read. Only parseConfig assigns
     * it, and only the remote path calls parseConfig, so it keeps this default until a fetch
     * succeeds.
     */
    private var managerSwitch = 1

    //0关闭、1开启
    private var taLogSwitch = 0

    /**
     * Bean lists are stored sorted in ascending order of their first value.
     */
    private var mSplashIdList: List<SplashIdBean>? = null
    private var mNativeIdList: List<NativeIdBean>? = null
    private var mPromotionList: List<PromotionBean>? = null

    /**
     * Reads config_default.json once and caches the text. On an IOException, whatever was read so
     * far is cached, even an empty string, and the asset is not read again because the field is
     * then non-null.
     */
    fun getInfoConfig(): String? {
        if (mConfigInfoJsonStr == null) {
            val stringBuilder = StringBuilder()
            try {
                val inputStream = WCommercialSDK.mApplication.resources.assets.open("config_default.json")
                val inputStreamReader = InputStreamReader(inputStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                var line: String? = ""
                // readLine drops line terminators, so the lines are joined with no separator.
                while (bufferedReader.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
                bufferedReader.close()
                inputStreamReader.close()
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            mConfigInfoJsonStr = stringBuilder.toString()
        }
        return mConfigInfoJsonStr
    }

    //请求远端广告配置
    fun requestInfoConfig() {
        if (isLoading) return
        // The throttle window is 30 × 60 × 1000 = 1,800,000 ms after the last successful update.
        if (System.currentTimeMillis() - lastUpdateTime < (30 * 60 * 1000)) {
            return
        }
        // Without a requestConfig, nothing is sent, isLoading stays false and no retry is
        // scheduled.
        val requestConfig = WCommercialSDK.sdkConfig?.requestConfig
        if (requestConfig != null) {
            isLoading = true
            val map = mutableMapOf<String, String>()
            map["version"] = getVersionName(WCommercialSDK.mApplication)
            map["app_name"] = requestConfig.app_name
            log("version: ${getVersionName(WCommercialSDK.mApplication)} app_name: ${requestConfig.app_name}")
            // This gives a query of the form "?version=V&app_name=N". The values are appended as
            // they are.
            val url = appendParams("https://config-server.example/common/config/info", map)
            val request: Request = Request.Builder().url(url).get().build()
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    isLoading = false
                    // The delay is 2^min(6, attempt) seconds. Attempt 1 waits 2 s, attempt 3 waits
                    // 8 s, and attempt 6 or later waits 64 s.
                    retryAttempt++
                    // 指数退避重试，最长 64 秒
                    var retryInterval = TimeUnit.SECONDS.toMillis(
                        2.0.pow(min(6.0, retryAttempt)).toLong()
                    )
                    // The retry goes through requestInfoConfig again, so it still passes the
                    // isLoading check and the 30-minute throttle. A failure doesn't move
                    // lastUpdateTime.
                    ThreadUtils.mMainHandler.postDelayed({
                        requestInfoConfig()
                    }, retryInterval)
                }

                override fun onResponse(call: Call, response: Response) {
                    isLoading = false
                    // Any other status code closes the response without scheduling a retry, and
                    // retryAttempt keeps its count.
                    if (response.code == 200) {
                        retryAttempt = 0.0
                        val bytes = response.body?.bytes()

                        if (bytes != null) {
                            // The timestamp is set before parsing, so even a malformed body starts
                            // a new 30-minute window.
                            lastUpdateTime = System.currentTimeMillis()
                            var bodyText = String(bytes)
                            // Only the "data" object is kept. A body that isn't JSON, or has no
                            // "data" object, makes the field null.
                            mConfigInfoJsonStr = try {
                                JSONObject(bodyText).getJSONObject("data").toString();
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                            // When extraction produced null, getInfoConfig refills the field from
                            // the asset, so the parsers below run against the bundled defaults.
                            if (mConfigInfoJsonStr.isNullOrEmpty()) {
                                getInfoConfig()
                            }
                            // Every parser re-reads the new text. A parser whose key is missing or
                            // malformed keeps its earlier value.
                            parseConfig(mConfigInfoJsonStr)
                            parseInterConfig(mConfigInfoJsonStr)
                            parseSplashConfig(mConfigInfoJsonStr)
                            parseSplashIdList(mConfigInfoJsonStr)
                            parseNativeIdList(mConfigInfoJsonStr)
                            parseInterRequestType(mConfigInfoJsonStr)
                            parseRvRequestType(mConfigInfoJsonStr)
                            parsePromotionWeightList(mConfigInfoJsonStr)
                            parseCardRequestType(mConfigInfoJsonStr)
                            parseCardConfig(mConfigInfoJsonStr)

                            log("BMS参数返回：$mConfigInfoJsonStr")
                        }
                    } else {
                        response.close()
                    }
                }
            })
        }
    }

    /**
     * Each key is read separately, so a missing "TLS" resets only taLogSwitch. checkTaLog runs
     * after both values are updated.
     */
    private fun parseConfig(configInfoJsonStr: String?) {
        if (configInfoJsonStr.isNullOrEmpty()) return
        try {
            managerSwitch = JSONObject(configInfoJsonStr).getInt("GM")
        } catch (e: Exception) {
            managerSwitch = 1
            e.printStackTrace()
        }
        try {
            taLogSwitch = JSONObject(configInfoJsonStr).getInt("TLS")
        } catch (e: Exception) {
            taLogSwitch = 0
            e.printStackTrace()
        }
        ThinkingAnalyticsSDKUtils.checkTaLog()
    }

    /**
     * Writes "?" followed by "key=value&" for each entry, then deletes the last character. That
     * removes the trailing "&", or the lone "?" when params is null or empty.
     */
    private fun appendParams(url: String, params: Map<String, String>?): String {
        val sb = StringBuilder()
        sb.append("$url?")
        if (params != null && params.isNotEmpty()) {
            for (key in params.keys) {
                sb.append(key).append("=").append(params[key]).append("&")
            }
        }
        sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }

    /**
     * Returns an empty string if the package info lookup throws.
     */
    private fun getVersionName(context: Context): String {
        val manager = context.packageManager
        var name = ""
        try {
            val info = manager.getPackageInfo(context.packageName, 0)
            name = info.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return name
    }

    /**
     * While the list is null, each call parses the cached text again. It stays null when
     * "INTERCONFIG" is absent.
     */
    fun getInterConfig(): List<Int>? {
        if (mInterConfig == null) {
            parseInterConfig(getInfoConfig())
        }
        return mInterConfig
    }

    /**
     * Each element is cast to Int, so a non-integer element throws and the previous list is kept.
     */
    private fun parseInterConfig(configInfoJsonStr: String?) {
        if (configInfoJsonStr.isNullOrEmpty()) return
        try {
            val array = JSONObject(configInfoJsonStr).getJSONArray("INTERCONFIG")
            val intList = mutableListOf<Int>()
            for (index in 0 until array.length()) {
                intList.add(array.get(index) as Int)
            }
            mInterConfig = intList
        } catch (e: Exception) {
        }
    }

    /**
     * Parsed lazily from "SPLASHCONFIG" in the same way. It is retried on every call while null.
     */
    fun getSplashConfig(): List<Int>? {
        if (mSplashConfig == null) {
            parseSplashConfig(getInfoConfig())
        }
        return mSplashConfig
    }

    private fun parseSplashConfig(infoConfig: String?) {
        if (infoConfig.isNullOrEmpty()) return
        try {
            val array = JSONObject(infoConfig).getJSONArray("SPLASHCONFIG")
            val intList = mutableListOf<Int>()
            for (index in 0 until array.length()) {
                intList.add(array.get(index) as Int)
            }
            mSplashConfig = intList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lazily parsed from "INTERLIST". The result stays null if that key can't be read.
     */
    fun getInterRequestType(): List<Int>? {
        if (mInterRequestTypeList == null) {
            parseInterRequestType(getInfoConfig())
        }
        return mInterRequestTypeList
    }

    private fun parseInterRequestType(infoConfig: String?) {
        if (infoConfig.isNullOrEmpty()) return
        try {
            val array = JSONObject(infoConfig).getJSONArray("INTERLIST")
            val intList = mutableListOf<Int>()
            for (index in 0 until array.length()) {
                intList.add(array.get(index) as Int)
            }
            mInterRequestTypeList = intList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lazily parsed from "RVLIST". The result stays null if that key can't be read.
     */
    fun getRvRequestType(): List<Int>? {
        if (mRvRequestTypeList == null) {
            parseRvRequestType(getInfoConfig())
        }
        return mRvRequestTypeList
    }

    private fun parseRvRequestType(infoConfig: String?) {
        if (infoConfig.isNullOrEmpty()) return
        try {
            val array = JSONObject(infoConfig).getJSONArray("RVLIST")
            val intList = mutableListOf<Int>()
            for (index in 0 until array.length()) {
                intList.add(array.get(index) as Int)
            }
            mRvRequestTypeList = intList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lazily parsed from "CARDCONFIG". The result stays null if that key can't be read.
     */
    fun getCardConfig(): List<Int>? {
        if (mCardConfig == null) {
            parseCardConfig(getInfoConfig())
        }
        return mCardConfig
    }

    private fun parseCardConfig(infoConfig: String?) {
        if (infoConfig.isNullOrEmpty()) return
        try {
            val array = JSONObject(infoConfig).getJSONArray("CARDCONFIG")
            val intList = mutableListOf<Int>()
            for (index in 0 until array.length()) {
                intList.add(array.get(index) as Int)
            }
            mCardConfig = intList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lazily parsed from "CARDLIST". The result stays null if that key can't be read.
     */
    fun getCardRequestType(): List<Int>? {
        if (mCardAdRequestTypeList == null) {
            parseCardRequestType(getInfoConfig())
        }
        return mCardAdRequestTypeList
    }

    private fun parseCardRequestType(infoConfig: String?) {
        if (infoConfig.isNullOrEmpty()) return
        try {
            val array = JSONObject(infoConfig).getJSONArray("CARDLIST")
            val intList = mutableListOf<Int>()
            for (index in 0 until array.length()) {
                intList.add(array.get(index) as Int)
            }
            mCardAdRequestTypeList = intList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Returns the current value without parsing anything.
     */
    fun getManagerSwitch(): Int {
        return managerSwitch
    }

    fun getTaSwitch(): Int {
        return taLogSwitch
    }

    /**
     * Unlike the Int-list getters, this one re-parses when the list is empty as well as when it is
     * null.
     */
    fun getSplashIdList(): List<SplashIdBean>? {
        if (mSplashIdList.isNullOrEmpty()) {
            parseSplashIdList(getInfoConfig())
        }
        return mSplashIdList
    }

    /**
     * Each "SplashID" entry must hold exactly two values, floor price then ad key, and other
     * entries are skipped. The list is sorted by price, so floor prices 1.5 and 0.8 end up ordered
     * 0.8, 1.5. An empty array leaves the field untouched. If every entry is skipped, an empty
     * list is stored.
     */
    private fun parseSplashIdList(infoConfig: String?) {
        if (infoConfig.isNullOrEmpty()) return
        try {
            val json = JSONObject(infoConfig).getJSONArray("SplashID").toString()
            val splashIdArray = JsonUtils.fromJson(json, SplashIdList::class.java)
            if (!splashIdArray.isNullOrEmpty()) {
                val list = mutableListOf<SplashIdBean>()
                splashIdArray.forEach {
                    if (it.size == 2) {
                        val floorPrice = it[0]
                        val adKey = it[1]
                        list.add(SplashIdBean(floorPrice.toFloat(), adKey))
                    }
                }
                //对数据进行排序，根据 floorPrice 字段升序
                mSplashIdList = list.sortedBy { it.floorPrice }
            }
        } catch (e: Exception) {
            // A failing toFloat or fromJson lands here and keeps the previous list.
            e.printStackTrace()
        }
    }

    /**
     * Re-parses "NativeID" whenever the cached list is null or empty.
     */
    fun getNativeIdList(): List<NativeIdBean>? {
        if (mNativeIdList.isNullOrEmpty()) {
            parseNativeIdList(getInfoConfig())
        }
        return mNativeIdList
    }

    /**
     * Works the same way as the splash parser: two-value entries become beans with a Float floor
     * price and are stored sorted ascending. Entries of any other size are dropped.
     */
    private fun parseNativeIdList(infoConfig: String?) {
        if (infoConfig.isNullOrEmpty()) return
        try {
            val json = JSONObject(infoConfig).getJSONArray("NativeID").toString()
            val nativeIdArray = JsonUtils.fromJson(json, NativeIdList::class.java)
            if (!nativeIdArray.isNullOrEmpty()) {
                val list = mutableListOf<NativeIdBean>()
                nativeIdArray.forEach {
                    if (it.size == 2) {
                        val floorPrice = it[0]
                        val adKey = it[1]
                        list.add(NativeIdBean(floorPrice.toFloat(), adKey))
                    }
                }
                //对数据进行排序，根据 floorPrice 字段升序
                mNativeIdList = list.sortedBy { it.floorPrice }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Re-parses "PromotionWeight" whenever the cached list is null or empty.
     */
    fun getPromotionList(): List<PromotionBean>? {
        if (mPromotionList.isNullOrEmpty()) {
            parsePromotionWeightList(getInfoConfig())
        }
        return mPromotionList
    }

    private fun parsePromotionWeightList(infoConfig: String?) {
        if (infoConfig.isNullOrEmpty()) return
        try {
            val json = JSONObject(infoConfig).getJSONArray("PromotionWeight").toString()
            val promotionWeightArray = JsonUtils.fromJson(json, PromotionWeightList::class.java)
            if (!promotionWeightArray.isNullOrEmpty()) {
                val list = mutableListOf<PromotionBean>()
                promotionWeightArray.forEach {
                    if (it.size == 2) {
                        val weight = it[0]
                        val packName = it[1]
                        list.add(PromotionBean(weight.toDouble(), packName))
                    }
                }
                //对数据进行排序，根据 weight 字段升序
                mPromotionList = list.sortedBy { it.weight }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
