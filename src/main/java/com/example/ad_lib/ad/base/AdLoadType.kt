/*
 * Load state of an ad; IAd's 60-second timeout resets LOADING to UNLOAD.
 */
package com.example.ad_lib.ad.base

/**
 * 广告加载状态
 */
enum class AdLoadType {
    AD_UNLOAD,
    AD_LOADING,
    AD_LOADED
}
