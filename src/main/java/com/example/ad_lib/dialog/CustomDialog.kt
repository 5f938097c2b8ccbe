/*
 * A loading dialog with no title bar, a transparent window background and the dialog_loading
 * layout; a touch outside it does not dismiss it.
 */
package com.example.ad_lib.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import com.example.ad_lib.R

/**
 * 广告、购买加载中的弹窗
 */
class CustomDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, or Android throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 点击弹窗外部不关闭
        setCanceledOnTouchOutside(false)
    }
}
