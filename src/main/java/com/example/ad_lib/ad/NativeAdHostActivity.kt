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
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.example.ad_lib.R
import com.example.ad_lib.ad.admob.AdmobNativeAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView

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
        val adView = nativeCardView.findViewById<View>(R.id.native_ad_view) as NativeAdView
        val mediaView = nativeCardView.findViewById<View>(R.id.ad_media) as MediaView
        val iconImageView = nativeCardView.findViewById<View>(R.id.ad_app_icon) as ImageView
        val headView = nativeCardView.findViewById<View>(R.id.ad_headline) as TextView
        val bodyView = nativeCardView.findViewById<View>(R.id.ad_body) as TextView
        val callToActionView = nativeCardView.findViewById<View>(R.id.ad_call_to_action) as Button

        adView.setMediaView(mediaView)
        adView.setIconView(iconImageView)
        adView.setHeadlineView(headView)
        adView.setBodyView(bodyView)
        adView.setCallToActionView(callToActionView)

        val nativeAd = mAdmobNativeAd?.currentNativeAd
        if (nativeAd != null) {
            headView.text = nativeAd.headline
            mediaView.setMediaContent(nativeAd.mediaContent)
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            // Set the body view, or hide it if the ad doesn't contain body text.
            if (nativeAd.body == null) {
                bodyView.visibility = View.INVISIBLE
            } else {
                bodyView.visibility = View.VISIBLE
                bodyView.text = nativeAd.body
            }

            // Set the call to action view, or hide it if the ad doesn't contain a call to action.
            if (nativeAd.callToAction == null) {
                callToActionView.visibility = View.INVISIBLE
            } else {
                callToActionView.visibility = View.VISIBLE
                callToActionView.text = nativeAd.callToAction
            }

            // Set the icon image view, or hide it if the ad doesn't contain icon.
            if (nativeAd.icon == null) {
                iconImageView.visibility = View.GONE
            } else {
                iconImageView.setImageDrawable(nativeAd.icon?.drawable)
                iconImageView.visibility = View.VISIBLE
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd)
        }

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
