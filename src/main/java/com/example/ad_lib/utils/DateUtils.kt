/*
 * Formats today's local date as a year-month-day string; the java.time API it uses needs Android
 * O, hence the class-level RequiresApi.
 */
package com.example.ad_lib.utils

import android.os.Build
import androidx.annotation.RequiresApi
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@RequiresApi(Build.VERSION_CODES.O)
object DateUtils {

    private val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    /**
     * 获取日期，Format 默认为 date = "yyyy-MM-dd"
     */
    fun getDateFormatString(): String {
        return LocalDateTime.now().format(formatter)
    }
}
