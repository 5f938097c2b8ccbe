/*
 * Puts an ad card at the bottom of the current activity's content frame and removes it again. The
 * card is filled either from an AdMob native ad or from a self-promotion entry that
 * getCustomConfig picks by weight. Both show paths inflate the same layout and keep soft
 * references to the card and to the content frame. addNativeView then posts the sizing, attaching,
 * show tracking and refresh timer. hideCardView cancels the timer, detaches the card and clears
 * state according to fromType, so that field has to describe the card that was shown last.
 */
package com.example.ad_lib.ad

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.ad_lib.R
import com.example.ad_lib.ad.admob.AdmobNativeAd
import com.example.ad_lib.ad.wsad.CustomMaterialManager
import com.example.ad_lib.bean.CustomAdConfig
import com.example.ad_lib.bean.WCardAdSize
import com.example.ad_lib.net.NetworkManager
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.DensityUtil
import com.example.ad_lib.utils.SpUtils
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.example.ad_lib.utils.ThreadUtils
import com.example.ad_lib.utils.ToastUtils
import com.example.ad_lib.utils.log
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import java.lang.ref.SoftReference
import java.util.Random

/**
 * All state lives in this process-wide singleton, and each show overwrites the view references
 * kept from the previous show.
 */
object CardAdManager {
    /**
     * 当前是否有卡片处于展示中。
     */
    var isShowingCardAd = false
    /**
     * Kept so that hideCardView can destroy this ad and report the close to its listener.
     */
    private var mAdmobNativeAd: AdmobNativeAd? = null
    /**
     * Takes the value "CUSTOM" or "NATIVE". It chooses the cleanup branch in hideCardView and is
     * passed to ADType.getAdTypeValue for click and show tracking.
     */
    private var fromType: String = "CUSTOM" //卡片广告来自哪个广告

    /**
     * 控制卡片大小
     */
    var mCardAdSize: WCardAdSize = WCardAdSize.SIZE640X360

    /**
     * 卡片广告view的父容器，用来展示卡片，宽：match_parent，高：real_card_size
     */
    private var mNativeCardViewContainer = SoftReference<View?>(null)

    /**
     * 整个完整的展示view
     */
    private var mRootViewGroup = SoftReference<ViewGroup?>(null)

    /**
     * 控制卡片距离四边的距离
     */
    var mLeftMargin = 0

    /**
     * These margins are read when the posted block in addNativeView runs, so they must be set
     * before the card is shown.
     */
    var mTopMargin = 0

    var mBottomMargin = 0

    var mRightMargin = 0

    /**
     * Rotation in degrees, applied to the card view when it is laid out.
     */
    var mRotate = 0f

    /**
     * Holds the pending refresh countdown. A new start replaces it, and hideCardView cancels it.
     */
    private var mRefreshTimer: CountDownTimer? = null

    /**
     * 展示admob原生广告
     */
    fun showCardView(activity: Activity, admobNativeAd: AdmobNativeAd) {
        // Set before the card is attached, because addNativeView attaches it later in a posted
        // block.
        isShowingCardAd = true
        fromType = "NATIVE"
        mAdmobNativeAd = admobNativeAd
        val inflater = LayoutInflater.from(activity)
        // Inflated without a parent, so addNativeView supplies the layout params.
        val nativeCardView = inflater.inflate(R.layout.ad_admob_native_card, null)
        mNativeCardViewContainer = SoftReference<View?>(nativeCardView)
        bindNativeAdView(nativeCardView, admobNativeAd)
        addNativeView(nativeCardView, activity)
    }

    /**
     * 把 admob 原生广告填入 ad_admob_native_card 布局（卡片与全屏 NativeAdHostActivity 共用）
     */
    fun bindNativeAdView(nativeCardView: View, admobNativeAd: AdmobNativeAd) {
        // The layout must contain these ids with these view types, or the casts below throw.
        val adView =
            nativeCardView.findViewById<View>(R.id.native_ad_view) as NativeAdView

        // Set the media view.
        adView.setMediaView(nativeCardView.findViewById<View>(R.id.ad_media) as MediaView)

        // Set other ad assets.
        adView.setIconView(nativeCardView.findViewById<View>(R.id.ad_app_icon))
        adView.setHeadlineView(nativeCardView.findViewById<View>(R.id.ad_headline))
        adView.setBodyView(nativeCardView.findViewById<View>(R.id.ad_body))
        adView.setCallToActionView(nativeCardView.findViewById<View>(R.id.ad_call_to_action))

        val headView = adView.headlineView as TextView
        val mediaView = adView.mediaView as MediaView
        val bodyView = adView.bodyView as TextView
        val callToActionView = adView.callToActionView as Button
        val iconImageView = adView.iconView as ImageView

        // When currentNativeAd is null the views keep their inflated content and setNativeAd is
        // never called.
        val nativeAd = admobNativeAd.currentNativeAd
        if (nativeAd != null) {
            headView.text = nativeAd.headline
            mediaView.setMediaContent(nativeAd.mediaContent)
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            // Set the body view, or hide it if the ad doesn't contain body text.
            if (nativeAd.body == null) {
                // INVISIBLE keeps the space that the body and button take up, while a missing icon
                // uses GONE and gives its space up.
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

            // Listen for video lifecycle events when the ad has a video asset.
            val mediaContent = nativeAd.mediaContent
            val videoController = mediaContent?.videoController
            if (mediaContent != null && videoController != null && mediaContent.hasVideoContent()) {
                videoController.setVideoLifecycleCallbacks(object :
                    VideoController.VideoLifecycleCallbacks() {
                    override fun onVideoEnd() {
                        // Publishers should allow native ads to complete video playback before
                        // refreshing or replacing them with another ad in the same UI location.
                        log("Video status: Video ad finished playing.")
                        super.onVideoEnd()
                    }
                })
            }
        }
    }

    /**
     * Chosen by getCustomConfig. It is cleared in hideCardView after a custom card, so the next
     * custom show draws a new entry.
     */
    private var mCustomAdConfig: CustomAdConfig? = null

    /**
     * 展示自推广卡片广告
     */
    fun showCardView() {
        fromType = "CUSTOM"
        isShowingCardAd = true
        // A new entry is drawn here only when offline. Online, this relies on an entry already
        // chosen, for example by hasCustomCardAd.
        if (!NetworkManager.isNetAvailable()) getCustomConfig()
        val activity = WCommercialSDK.activityRef.get() ?: return
        val customAdConfig = mCustomAdConfig ?: return
        val inflater = LayoutInflater.from(activity)
        val nativeCardView =
            inflater.inflate(R.layout.ad_admob_native_card, null)
        mNativeCardViewContainer = SoftReference(nativeCardView)

        val mediaView: ImageView =
            nativeCardView.findViewById<View>(R.id.ad_content) as ImageView
        val appIcon = nativeCardView.findViewById<View>(R.id.ad_app_icon) as ImageView
        val headView = nativeCardView.findViewById<View>(R.id.ad_headline) as TextView
        val bodyView = nativeCardView.findViewById<View>(R.id.ad_body) as TextView
        val callToActionView = nativeCardView.findViewById<View>(R.id.ad_call_to_action) as Button

        if (customAdConfig.bannerUrl.startsWith("https://")) {
            Glide.with(nativeCardView).load(customAdConfig.bannerUrl).into(mediaView)
        } else {
            Glide.with(nativeCardView).load(getImageRes(activity, customAdConfig.bannerUrl))
                .into(mediaView)
        }

        //加载图片
        if (customAdConfig.appIconUrl.startsWith("https://")) {
            Glide.with(nativeCardView).load(customAdConfig.appIconUrl).into(appIcon)
        } else {
            Glide.with(nativeCardView).load(getImageRes(activity, customAdConfig.appIconUrl))
                .into(appIcon)
        }

        headView.text = customAdConfig.appName
        bodyView.text = customAdConfig.adDescription
        callToActionView.text = "Install"

        // Clicks load the entry's deep link in this WebView inside the card rather than starting
        // an external intent.
        val webView = nativeCardView.findViewById<WebView>(R.id.webView)
        initWebView(webView)
        // Both the whole card and the button go through handleAdClick, so both are tracked as a
        // click.
        nativeCardView.setOnClickListener {
            handleAdClick(webView)
        }
        callToActionView.setOnClickListener {
            handleAdClick(webView)
        }

        //广告图标绑定点击跳转隐私政策
        val sponsorIcon = nativeCardView.findViewById<ImageView>(R.id.iv_sponsor)
        sponsorIcon.visibility = View.VISIBLE
        sponsorIcon.setOnClickListener {
            val privacyUrl = CustomMaterialManager.privacyUrl
            if (privacyUrl != null) {
                // The package name is empty, so the privacy URL opens in any app that handles
                // ACTION_VIEW.
                deepLink(privacyUrl, "")
            }
        }

        addNativeView(nativeCardView, activity)
    }

    private fun handleAdClick(webView: WebView) {
        // After hideCardView has cleared the config, a click on a card that is still reachable
        // does nothing.
        val customAdConfig = mCustomAdConfig ?: return
        if (NetworkManager.isNetAvailable()) {
            webView.loadUrl(customAdConfig.deepLink)
            // A click is tracked only when the network is available and the link was actually
            // loaded.
            ThinkingAnalyticsSDKUtils.trackAdCardClick(ADType.getAdTypeValue(fromType))
        } else {
            ToastUtils.showToast("Network is unavailable!")
        }
    }

    private fun initWebView(webView: WebView) {
        webView.settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            setUseWideViewPort(true)
            setLoadWithOverviewMode(true)
            cacheMode = WebSettings.LOAD_DEFAULT
            // Script and DOM storage stay on for the landing page, while file and content URIs
            // remain unreadable from it.
            allowFileAccess = false
            allowContentAccess = false
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
        }
        // With a WebViewClient set, links clicked in the page keep loading inside this WebView.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }
    }


    /**
     * Opens urlStr with ACTION_VIEW from the current activity, limited to packName when that is
     * non-empty. A missing handler is caught and printed, and the hide check below runs even for
     * an empty URL.
     */
    internal fun deepLink(urlStr: String, packName: String) {
        if (urlStr.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(urlStr))
            if (!packName.isNullOrEmpty()) {
                intent.setPackage(packName)
            }
            try {
                WCommercialSDK.activityRef.get()?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
        //点击了广告链之后，检查是否需要隐藏广告
        BMSSerViceModule.getCardConfig()?.run {
            // The card config needs at least 5 entries. A value of 1 at index 4 means the card
            // hides after a link click; for example, [.., .., .., .., 1] hides it.
            if (size >= 5 && get(4) == 1) {
                AdManager.hideCardAd()
            }
        }
    }

    fun getImageRes(activity: Activity, name: String): Int {
        // getIdentifier returns 0 when no drawable has this name in the app package.
        return activity.resources.getIdentifier(
            name,
            "drawable",
            activity.packageName
        )
    }

    private fun addNativeView(nativeCardView: View, activity: Activity) {
        // This is the activity's content frame. When it is null nothing is attached, and
        // mRootViewGroup holds null.
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
        mRootViewGroup = SoftReference<ViewGroup?>(rootView)
        if (rootView != null) {
            // Posting queues the work on the UI thread until the content frame handles its next
            // message, so everything below happens after this method returns.
            rootView.post {
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(
                    mLeftMargin,
                    mTopMargin,
                    mRightMargin,
                    mBottomMargin
                )

                val screenWidth = DensityUtil.getWindowWidth(activity)
                // The height keeps the card's aspect ratio over the full window width, and the
                // margins are ignored. For SIZE640X360 on a 1080 px window this gives 360*1080/640
                // = 607.5, which integer division truncates to 607.
                params.height = mCardAdSize.height * screenWidth / mCardAdSize.width
                params.gravity = Gravity.BOTTOM
                nativeCardView.layoutParams = params
                nativeCardView.rotation = mRotate
                // Even when the card is already attached, the show is still tracked, counted and
                // the timer restarted.
                if (nativeCardView.parent == null) {
                    rootView.addView(nativeCardView)
                } else {
                    log("卡片广告已展示，无需重新展示")
                }
                ThinkingAnalyticsSDKUtils.trackAdCardShow(ADType.getAdTypeValue(fromType))
                WCommercialSDK.mWCommercialAdCallBack?.onCardAdShow()
                //展示次数自增
                val currentCount =
                    SpUtils.obtain().getInt(SpUtils.KEY_CARD_DISPLAY_TIMES, 0) + 1
                SpUtils.obtain().save(SpUtils.KEY_CARD_DISPLAY_TIMES, currentCount)
                log("【卡片广告】：onShow 展示次数: $currentCount")
                startAdRefreshTimer()
            }
        }
    }

    /**
     * Safe to call when nothing is showing. If the soft references were cleared, the view is not
     * removed, but the state below is still reset.
     */
    fun hideCardView() {
        //隐藏的时候，停止轮询
        cancelAdRefreshTimer()
        val rootContainer = mRootViewGroup.get()
        val nativeCardViewContainer = mNativeCardViewContainer.get()
        if (nativeCardViewContainer != null && rootContainer != null) {
            rootContainer.removeView(nativeCardViewContainer)
        }
        //置空缓存的卡片广告
        if (fromType == "CUSTOM") {
            mCustomAdConfig = null
        } else if (fromType == "NATIVE") {
            mAdmobNativeAd?.destroy()
            mAdmobNativeAd?.currentNativeAd = null
            //回调关闭
            mAdmobNativeAd?.mAdListener?.onClose(true)
        }
        WCommercialSDK.mWCommercialAdCallBack?.onCardAdRemoved()
        isShowingCardAd = false
    }

    /**
     * 是否有自推广原生卡片广告，优先展示自推广卡片广告
     */
    fun hasCustomCardAd(): Boolean {
        if (mCustomAdConfig != null) {
            return true
        } else {
            getCustomConfig()
            return mCustomAdConfig != null
        }
    }

    /**
     * Builds weighted ranges over the local entries, draws one Int and stores the entry whose
     * range contains it. If no range matches, mCustomAdConfig keeps its previous value.
     */
    private fun getCustomConfig() {
        val customConfig = CustomMaterialManager.getCustomConfig();
        val promotionList = BMSSerViceModule.getPromotionList()
        val newCustomConfig = arrayListOf<CustomAdConfig>()
        if (customConfig.isNullOrEmpty()) {
            return
        }
        // Each kept entry gets the half-open range [minRam, maxRam) on a running weight total, so
        // the width of its range equals its weight.
        //自推广后台有配就取后台配置，后台没配就取本地配置
        var sumWeight: Double = 0.0;
        // Local weights are used when there is no promotion list or none of its packages matches a
        // local entry. Otherwise only the matched local entries are kept, with server weights. For
        // example, local A and B with promotion [B:50] keeps only B, with range [0,50).
        val useOwnWeights = promotionList.isNullOrEmpty() || promotionList.none { p -> customConfig.any { c -> c.packName == p.packName } }
        customConfig.forEach {
            if (useOwnWeights) {
                it.minRam = sumWeight
                sumWeight += it.weight
                it.maxRam = sumWeight
                newCustomConfig.add(it)
            } else {
                promotionList.forEach { bean ->
                    if (bean.packName == it.packName) {
                        // The server weight sets the range; the shared local entry keeps its own
                        // weight. A package that appears twice in the promotion list is added twice.
                        it.minRam = sumWeight
                        sumWeight += bean.weight
                        it.maxRam = sumWeight
                        newCustomConfig.add(it)
                    }
                }
            }
        }
        //总的比重
        var sumTotal = 0.0
        // Because the ranges are contiguous from 0, this sum equals the final sumWeight. An entry
        // with weight 0 has an empty range and is never picked.
        newCustomConfig.forEach {
            sumTotal += it.maxRam - it.minRam
        }
        // nextInt needs a positive bound, so a total weight below 1 chooses nothing. The total is
        // truncated to Int, which leaves a fractional tail past the last whole number that is never
        // drawn. Example: weights 30 and 70 give the ranges [0,30) and [30,100), and a draw of 45
        // picks the second entry.
        if (sumTotal.toInt() < 1) {
            return
        }
        // target falls in 0 to sumTotal.toInt()-1 and is compared against each entry's Double
        // bounds.
        val target = Random().nextInt(sumTotal.toInt())
        for (config in newCustomConfig) {
            if (target >= config.minRam && target < config.maxRam) {
                mCustomAdConfig = config
                log("卡片广告自推广配置：customAdConfig = $mCustomAdConfig")
                break;
            }
        }
    }

    /**
     * 卡片广告轮询机制
     * 1. 如果没有广告配置，就不启用轮询
     * 所有周期是以秒为单位
     */
    private fun startAdRefreshTimer() {
        val cardConfig = BMSSerViceModule.getCardConfig();
        // The card config needs at least 7 entries: index 5 is the polling switch and index 6 is
        // the interval in seconds.
        if (cardConfig.isNullOrEmpty() || cardConfig.size < 7) {
            log("卡片广告配置位数不够，不开启轮询机制")
            return
        }
        val isPolling = cardConfig[5]
        val refreshInterval = cardConfig[6]
        if (isPolling == 0) {
            log("卡片轮询开关 = 关，停止轮询")
            return
        }
        // The countdown is created on the UI thread so its callbacks arrive there.
        ThreadUtils.runOnUIThread {
            //取消所有的轮询任务
            mRefreshTimer?.cancel()
            // The interval is in seconds, so a value of 30 gives a 30000 ms countdown. The
            // one-second ticks do nothing.
            mRefreshTimer = object : CountDownTimer(1000L * refreshInterval, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                }

                //轮询时间到，刷新卡片广告
                override fun onFinish() {
                    refreshAD()
                }
            }
            mRefreshTimer?.start()
        }
    }

    private fun cancelAdRefreshTimer() {
        mRefreshTimer?.cancel()
    }

    /**
     * Hides the current card, which cancels the timer and clears its state, and then asks
     * AdManager.showCustomCardAd for a replacement, whichever type was showing.
     */
    internal fun refreshAD() {
        hideCardView()
        AdManager.showCustomCardAd()
    }
}
