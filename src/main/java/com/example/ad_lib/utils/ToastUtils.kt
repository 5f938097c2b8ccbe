/*
 * Shows a long, centered toast whose view is layout_toast_custom, with msg set in its tv_toast
 * text.
 */
package com.example.ad_lib.utils

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.example.ad_lib.R
import com.example.ad_lib.sdk.WCommercialSDK

object ToastUtils {

    fun showToast(msg: String) {
        // Built from the application context, so no activity is needed to show it.
        val toast = Toast.makeText(WCommercialSDK.mApplication, msg, Toast.LENGTH_LONG)
        val toastView =
            LayoutInflater.from(WCommercialSDK.mApplication).inflate(R.layout.layout_toast_custom, null, false)
        val tvToast = toastView.findViewById<TextView>(R.id.tv_toast)
        tvToast.text = msg
        toast.view = toastView
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
