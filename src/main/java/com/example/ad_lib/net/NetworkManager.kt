/*
 * Tracks whether the device has a usable network, from two sources. A default-network callback,
 * registered by startListeningNetwork, sets a volatile flag on onAvailable and clears it on
 * onLost. When that flag is false, isNetAvailable asks ConnectivityManager directly.
 * startListeningNetwork must run first, because until then no ConnectivityManager is stored and
 * isNetAvailable returns false. unregisterNetworkCallBack undoes the registration and clears the
 * flag.
 */
package com.example.ad_lib.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.log

/**
 * 网络状态监听，需要 android.permission.ACCESS_NETWORK_STATE 权限
 */
object NetworkManager {

    private var mConnectivityManager: ConnectivityManager? = null

    // 默认网络回调记录的网络状态
    @Volatile
    private var mIsNetAvailable = false

    private val mNetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            mIsNetAvailable = true
            log("网络已连接")
        }

        override fun onLost(network: Network) {
            mIsNetAvailable = false
            log("网络已断开")
        }
    }

    /**
     * 开始监听默认网络，WCommercialSDK.init 中调用
     */
    fun startListeningNetwork() {
        val connectivityManager =
            WCommercialSDK.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        mConnectivityManager = connectivityManager
        try {
            // registerDefaultNetworkCallback 自 API 24 起可用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager?.registerDefaultNetworkCallback(mNetworkCallback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 网络是否可用：回调记录为可用，或当前活动网络有 WIFI、蜂窝、以太网传输
     */
    fun isNetAvailable(): Boolean {
        // A true flag is enough. A false one is not trusted, since below API 24 no callback is
        // registered and the flag never leaves false.
        if (mIsNetAvailable) return true
        val connectivityManager = mConnectivityManager ?: return false
        // activeNetwork 自 API 23 起可用，更低版本看活动网络信息
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // Any one of the three transports counts, so a network that only has TRANSPORT_BLUETOOTH
        // returns false.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * 取消网络监听，WCommercialSDK.onDestroy 中调用
     */
    fun unregisterNetworkCallBack() {
        try {
            mConnectivityManager?.unregisterNetworkCallback(mNetworkCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is cleared by hand because, once unregistered, no onLost arrives any more to clear
        // it.
        mIsNetAvailable = false
    }
}
