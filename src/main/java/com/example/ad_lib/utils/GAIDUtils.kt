/*
 * Caches the advertising ID in memory and in preferences under KEY_GAID. getAdvertisingIdInfoAsyn
 * fetches it on the IO dispatcher and then calls ThinkingAnalyticsSDKUtils.login, while getGaId
 * returns the cached value and falls back to the stored one.
 */
package com.example.ad_lib.utils

import android.content.Context
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object GAIDUtils {

    private var mGaId: String? = null

    var isCallBackGaId = false

    fun getGaId(): String? {
        // An empty cache is refilled from preferences, so an ID saved on an earlier run can be
        // returned before the async fetch finishes.
        if (TextUtils.isEmpty(mGaId)) {
            mGaId = SpUtils.obtain().getString("KEY_GAID")
        }
        return mGaId
    }

    fun getAdvertisingIdInfoAsyn(context: Context) {
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            var idInfo: AdvertisingIdClient.Info? = null
            // Any failure is only logged; idInfo stays null, so nothing is cached and login is
            // skipped.
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (e: IOException) {
                log("getGaId IOException")
            } catch (e: GooglePlayServicesNotAvailableException) {
                log("getGaId GooglePlayServicesNotAvailableException")
            } catch (e: Exception) {
                log("getGaId Exception:$e")
            }
            if (idInfo != null) {
                mGaId = idInfo.id
                log("---getGaId GAID : $mGaId -------")
                // An empty ID is kept in memory but not persisted.
                if (!TextUtils.isEmpty(mGaId)) {
                    SpUtils.obtain().save("KEY_GAID", mGaId)
                }
                ThinkingAnalyticsSDKUtils.login()
            }
        }
    }
}
