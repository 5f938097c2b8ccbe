/*
 * Vibrates the device through the system Vibrator service, either once for a set time or following
 * a pattern. It uses VibrationEffect on API 26 and later and the older calls below that. Every
 * method does nothing when the service is unavailable.
 */
package com.example.ad_lib.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * 震动工具类，需要 android.permission.VIBRATE 权限
 */
object VibrateUtils {

    private fun getVibrator(context: Context): Vibrator? {
        return context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
    }

    /**
     * 震动指定时长
     *
     * @param milliseconds 震动时长，毫秒
     */
    fun vibrate(context: Context, milliseconds: Long) {
        val vibrator = getVibrator(context) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(milliseconds)
        }
    }

    /**
     * 按节奏震动
     *
     * @param pattern 停止、震动交替的时长，毫秒
     * @param repeat  从 pattern 的第几位开始重复，-1 为不重复
     */
    fun vibrate(context: Context, pattern: LongArray, repeat: Int) {
        val vibrator = getVibrator(context) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For example, pattern [0, 200, 100, 200] with repeat -1 starts at once, buzzes 200
            // ms, pauses 100 ms, buzzes 200 ms and then stops.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat))
        } else {
            vibrator.vibrate(pattern, repeat)
        }
    }

    /**
     * 取消震动
     */
    fun vibrateCancel(context: Context) {
        getVibrator(context)?.cancel()
    }
}
