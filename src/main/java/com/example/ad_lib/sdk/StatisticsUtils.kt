/*
 * Sends user properties and named events to the ThinkingAnalytics instance returned by
 * ThinkingAnalyticsSDKUtils. Each call looks that instance up again and does nothing when it is
 * null, so those events are dropped without notice. JSON strings are parsed first, and malformed
 * input is printed and discarded rather than thrown. The level helpers share one shape: each
 * stores the level plus 100000 under "level" and tracks its own fixed event name.
 */
package com.example.ad_lib.sdk

import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import org.json.JSONException
import org.json.JSONObject

object StatisticsUtils {
    fun getThinkingAnalyticsSDK(): ThinkingAnalyticsSDK? {
        return ThinkingAnalyticsSDKUtils.getInstance()
    }

    /**
     * Parses jsonStr and passes it to user_set; if parsing throws a JSONException, nothing is
     * sent.
     */
    fun trackUserProperty(jsonStr: String) {
        try {
            val jsonObject = JSONObject(jsonStr)
            ThinkingAnalyticsSDKUtils.getInstance()?.user_set(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackUserProperty(jsonObject: JSONObject) {
        try {
            ThinkingAnalyticsSDKUtils.getInstance()?.user_set(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackEvent(key: String, jsonStr: String) {
        try {
            val jsonObject = JSONObject(jsonStr)
            ThinkingAnalyticsSDKUtils.getInstance()?.track(key, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the event with an empty property object; with no string to parse there is no try
     * block.
     */
    fun trackEvent(key: String) {
        val jsonObject = JSONObject()
        ThinkingAnalyticsSDKUtils.getInstance()?.track(key, jsonObject)
    }

    fun trackLevelEnter(level: Int) {
        val jsonObject = JSONObject()
        try {
            // Offsets the level, so level 5 is sent as 100005; every trackLevel method repeats
            // this offset, so any change must be made in all of them.
            jsonObject.put("level", level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Tracking runs even if put failed, in which case the event has no level property.
        ThinkingAnalyticsSDKUtils.getInstance()?.track("w_level_enter", jsonObject)
    }

    fun trackLevelStart(level: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("level", level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ThinkingAnalyticsSDKUtils.getInstance()?.track("w_level_start", jsonObject)
    }

    fun trackLevelWin(level: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("level", level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ThinkingAnalyticsSDKUtils.getInstance()?.track("w_level_win", jsonObject)
    }

    fun trackLevelFail(level: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("level", level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ThinkingAnalyticsSDKUtils.getInstance()?.track("w_level_fail", jsonObject)
    }

    fun trackLevelRevive(level: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("level", level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ThinkingAnalyticsSDKUtils.getInstance()?.track("w_level_revive", jsonObject)
    }

    fun trackLevelRetry(level: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("level", level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ThinkingAnalyticsSDKUtils.getInstance()?.track("w_level_retry", jsonObject)
    }

    fun trackLevelProp(level: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("level", level + 100000)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Same offset as the other level helpers: level 0 is sent as 100000.
        ThinkingAnalyticsSDKUtils.getInstance()?.track("w_level_prop", jsonObject)
    }
}
