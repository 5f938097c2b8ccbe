package com.example.ad_lib.ad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.ad_lib.R
import com.example.ad_lib.ad.admob.AdmobNativeAd

/**
 * Description: 全屏展示 admob 原生广告，用于激励视频、插屏广告位中的 NATIVE 类型
 */
class NativeAdHostActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        setContentView(R.layout.activity_native_ad_host)

        val container = findViewById<View>(R.id.native_ad_container) as FrameLayout
        val ivClose = findViewById<View>(R.id.iv_close) as ImageView
        ivClose.setOnClickListener {
            finish()
        }

        // 与卡片样式相同的原生广告布局
        val nativeCardView = LayoutInflater.from(this).inflate(R.layout.ad_admob_native_card, container, false)
        mAdmobNativeAd?.let { CardAdManager.bindNativeAdView(nativeCardView, it) }

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        // The show is reported by the ad's own impression (AdmobNativeAd.onAdImpression) once it is bound above.
        container.addView(nativeCardView, params)
    }

    override fun onDestroy() {
        // Destroys the ad and reports onClose with true each time this activity is destroyed.
        destroyAd()
        super.onDestroy()
    }

    /**
     * Back is swallowed, so the close button is the only way out of this screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Set through startNativeActivity before the activity starts.
         */
        var mFromType: String = "REWARD"
        var mAdmobNativeAd: AdmobNativeAd? = null

        fun startNativeActivity(
            activity: Activity,
            admobNativeAd: AdmobNativeAd,
            fromType: String
        ) {
            mFromType = fromType
            mAdmobNativeAd = admobNativeAd
            activity.startActivity(Intent(activity, NativeAdHostActivity::class.java))
        }

        fun destroyAd() {
            mAdmobNativeAd?.destroy()
            mAdmobNativeAd?.mAdListener?.onClose(true, mFromType)
        }
    }
}
