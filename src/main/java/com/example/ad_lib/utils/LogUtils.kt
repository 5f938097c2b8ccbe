/*
 * Debug-level logging helpers; the one-argument form uses the SDK's shared tag.
 */
package com.example.ad_lib.utils

import android.util.Log

/**
 * SDK 统一日志标签
 */
private const val TAG = "WCommercialSDK"

/**
 * 打印日志，使用默认标签
 */
fun log(msg: String) {
    log(TAG, msg)
}

/**
 * 打印日志，使用指定标签
 */
fun log(tag: String, msg: String) {
    Log.d(tag, msg)
}
