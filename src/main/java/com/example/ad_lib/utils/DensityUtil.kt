/*
 * Reads the window width in pixels from the activity's display metrics.
 */
package com.example.ad_lib.utils

import android.app.Activity

object DensityUtil {

    /**
     * 获取窗口宽度，单位 px
     */
    fun getWindowWidth(activity: Activity): Int {
        return activity.resources.displayMetrics.widthPixels
    }
}
