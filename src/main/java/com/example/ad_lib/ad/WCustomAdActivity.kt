/*
 * Full-screen ad screen that plays an ad video with ExoPlayer, shows the advertised app's icon,
 * name, rating and texts, and sends install clicks through a WebView toward the Play Store. The
 * caller fills the companion fields through startWCustomAdActivity before launch, and onCreate
 * reads them. onCreate sets up the views, the WebView, the player, the mute state and the
 * countdown, then reports onShow. The video ending, a playback error, or a close tap before the
 * end all lead to handlePlayEnd. That call releases the player and swaps in the display view, and
 * a second close tap finishes. onDestroy cancels the timer, releases the player and reports the ad
 * closed.
 */
package com.example.ad_lib.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.example.ad_lib.R
import com.example.ad_lib.ad.wsad.CustomMaterialManager
import com.example.ad_lib.ad.wsad.WCustomAd
import com.example.ad_lib.bean.CustomAdConfig
import com.example.ad_lib.net.NetworkManager
import com.example.ad_lib.utils.log
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.example.ad_lib.utils.ToastUtils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * Description: shown when the ad is a video ad
 */
class WCustomAdActivity : Activity() {

    private lateinit var ivClose: ImageView
    private lateinit var tvCountdown: TextView
    private lateinit var ivVoice: ImageView
    private lateinit var mWebView: WebView
    private lateinit var constraintVideoInstallView: ConstraintLayout

    private var playerView: StyledPlayerView? = null
    private var controlView: PlayerControlView? = null

    /**
     * Flipped by the voice button and applied to the player and the icon only through
     * checkPlayMute.
     */
    private var isMute = false
    /**
     * Set only in handlePlayEnd; decides whether a close tap finishes the screen or first ends the
     * video.
     */
    private var isVideoEnd = false

    /**
     * Nulled by releasePlayer, so the later safe calls in onResume, onPause and checkPlayMute do
     * nothing once playback has ended.
     */
    private var player: ExoPlayer? = null

    private lateinit var llDisplayView: LinearLayout

    // start time used to log how long the video takes to become ready
    private var mVideoLoadTime: Long = 0

    /**
     * Kept so onDestroy can cancel it; otherwise onFinish could still touch this screen's views
     * after it is destroyed.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system in a new process, the screen was handed no ad: it closes.
        try {
            // Reading an unset lateinit property throws, which happens when the companion fields
            // were never filled in this process.
            mCustomAdConfig
        } catch (e: UninitializedPropertyAccessException) {
            finish()
            return
        }
        // record the loading start time
        mVideoLoadTime = System.currentTimeMillis()
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them only
        // briefly.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        setContentView(R.layout.activity_custom_ad)

        tvCountdown = findViewById(R.id.tv_countdown)
        ivClose = findViewById(R.id.iv_close)
        ivVoice = findViewById(R.id.iv_voice)
        constraintVideoInstallView = findViewById(R.id.constraint_video_install)
        llDisplayView = findViewById(R.id.ll_display_view)
        mWebView = findViewById(R.id.webView)

        initAdView()

        ivVoice.setOnClickListener {
            isMute = !isMute
            checkPlayMute()
        }

        // Before the video ends, the first tap only ends playback and shows the display view; the
        // next tap closes.
        ivClose.setOnClickListener {
            if (isVideoEnd) {
                finish()
            } else {
                handlePlayEnd()
            }
        }

        // A null or empty privacy URL is skipped by TextUtils.isEmpty; if no app can open it, the
        // exception is only printed.
        findViewById<ImageView>(R.id.iv_sponsor).setOnClickListener {
            val privacyUrl = CustomMaterialManager.privacyUrl
            if (!TextUtils.isEmpty(privacyUrl)) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(privacyUrl)
                }
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }

        constraintVideoInstallView.setOnClickListener {
            handleAdClick()
        }

        findViewById<Button>(R.id.ad_call_to_action).setOnClickListener {
            handleAdClick()
        }

        // Runs before any click can reach handleAdClick, so the custom client is in place when the
        // deep link loads.
        initWebView()

        initPlayer()

        // Called after initPlayer so the volume reaches an existing player; before that, the safe
        // call would skip it.
        checkPlayMute()

        startCountDownTimer()

        // Reported only after all setup has finished, together with the self-show tracking event.
        mCustomAd?.mAdListener?.onShow(mFromType)
        ThinkingAnalyticsSDKUtils.trackAdSelfShow(
            mCustomAdConfig.packName,
            mCustomAdConfig.videoUrl
        )
    }

    private fun initAdView() {
        val ivAppIcon = findViewById<ImageView>(R.id.iv_app_icon)
        val ivAdAppIcon = findViewById<ImageView>(R.id.ad_app_icon)
        if (mCustomAdConfig.appIconUrl.startsWith("https://")) {
            Glide.with(baseContext).load(mCustomAdConfig.appIconUrl).into(ivAppIcon)
            Glide.with(baseContext).load(mCustomAdConfig.appIconUrl).into(ivAdAppIcon)
        } else { // local image
            Glide.with(baseContext).load(getImageRes(mCustomAdConfig.appIconUrl)).into(ivAppIcon)
            Glide.with(baseContext).load(getImageRes(mCustomAdConfig.appIconUrl)).into(ivAdAppIcon)
        }
        findViewById<TextView>(R.id.tv_app_name).text = mCustomAdConfig.appName
        findViewById<TextView>(R.id.tv_app_desc).text = mCustomAdConfig.adDescription
        findViewById<TextView>(R.id.ad_headline).text = mCustomAdConfig.appName
        findViewById<RatingBar>(R.id.ad_stars).rating = mCustomAdConfig.rating
        findViewById<TextView>(R.id.ad_title).text = mCustomAdConfig.adTitle
        findViewById<TextView>(R.id.ad_desc).text = mCustomAdConfig.adDescription
        val ivBanner = findViewById<ImageView>(R.id.iv_banner)
        if (mCustomAdConfig.bannerUrl.startsWith("https://")) {
            Glide.with(baseContext).load(mCustomAdConfig.bannerUrl).into(ivBanner)
        } else { // local image
            Glide.with(baseContext).load(getImageRes(mCustomAdConfig.bannerUrl)).into(ivBanner)
        }
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists in this package.
     */
    private fun getImageRes(name: String): Int {
        return resources.getIdentifier(name, "drawable", packageName)
    }

    /**
     * Without network, only a toast is shown: no click is tracked and the listener gets no
     * onClick.
     */
    private fun handleAdClick() {
        if (NetworkManager.isNetAvailable()) {
            ThinkingAnalyticsSDKUtils.trackAdSelfClick(
                mCustomAdConfig.packName,
                mCustomAdConfig.videoUrl
            )
            // The deep link loads inside the hidden WebView; redirects and links from that page
            // then pass through shouldOverrideUrlLoading below.
            mWebView.loadUrl(mCustomAdConfig.deepLink)
            mCustomAd?.mAdListener?.onClick(mFromType)
        } else {
            ToastUtils.showToast("Network is unavailable!")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        mWebView.settings.javaScriptEnabled = true // 启用JS
        mWebView.settings.domStorageEnabled = true // 开启本地DOM存储
        mWebView.settings.useWideViewPort = true // 使用可视区域
        mWebView.settings.loadWithOverviewMode = true // 适配屏幕
        mWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT // 根据网络设置类型设置缓存
        mWebView.settings.allowFileAccess = false // 禁止WebView访问系统文件系统
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true // 允许JS打开新窗口
        mWebView.settings.loadsImagesAutomatically = true // 自动加载图片
        mWebView.settings.defaultTextEncodingName = "utf-8" // 设置默认编码

        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val uri = request?.url
                log("shouldOverrideUrlLoading url: $uri")
                uri?.let {
                    if (it.toString().isNotEmpty()) {
                        val url = it.toString()
                        if (url.startsWith("market://") || url.startsWith(
                                "https://play.google.com/"
                            )
                        ) {
                            deepLink(url, "com.android.vending")
                        } else {
                            view?.loadUrl(url)
                        }
                    }
                }
                return true
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?, error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures show the toast, so a failing image or script on the
                // page stays silent.
                if (request?.isForMainFrame == true) {
                    ToastUtils.showToast("Jump failed, please check the network!")
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
            }

            override fun onReceivedHttpError(
                view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }
    }

    /**
     * setPackage limits the intent to the given package; if that app is missing, startActivity
     * throws and the exception is only printed.
     */
    private fun deepLink(urlStr: String, packName: String) {
        if (urlStr.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(urlStr)
            intent.setPackage(packName)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Volume 0 mutes and 1 restores full playback volume; the icon follows the same flag.
     */
    private fun checkPlayMute() {
        if (isMute) {
            player?.volume = 0f
            ivVoice.setImageResource(R.drawable.ad_voice_mute)
        } else {
            player?.volume = 1f
            ivVoice.setImageResource(R.drawable.ad_voice)
        }
    }

    /**
     * The player view's built-in controller is turned off, and the separate control view is bound
     * to the same player. Either an error or STATE_ENDED triggers handlePlayEnd. STATE_READY logs
     * the milliseconds since mVideoLoadTime was set in onCreate. Playback starts right after
     * prepare.
     */
    private fun initPlayer() {
        player = ExoPlayer.Builder(this).build()
        playerView = findViewById(R.id.playerView)
        playerView?.useController = false
        controlView = findViewById(R.id.player_control_view)
        player?.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                handlePlayEnd()
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        handlePlayEnd()
                    }
                    Player.STATE_READY -> {
                        log("视频READY:加载时长 = ${System.currentTimeMillis() - mVideoLoadTime} ms")
                    }

                    else -> {}
                }
            }
        })
        controlView?.setPlayer(player)
        playerView?.setPlayer(player)
        val mediaItem = MediaItem.fromUri(mCustomAdConfig.videoUrl)
        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.play()
    }

    /**
     * Releasing the player here stops further listener callbacks, so completion is reported once
     * for that player. The voice and install views are hidden, and the display view takes their
     * place.
     */
    private fun handlePlayEnd() {
        isVideoEnd = true
        releasePlayer()
        mCustomAd?.mAdListener?.onCompleted(mFromType)
        ivVoice.visibility = View.GONE
        constraintVideoInstallView.visibility = View.GONE

        llDisplayView.visibility = View.VISIBLE
    }

    /**
     * REWARD waits 15 s and other types 5 s. The extra 1000 ms makes the first tick show about 15s
     * rather than 14s for REWARD, e.g. 15999 / 1000 truncates to 15. Only when the timer finishes
     * does the close button become visible.
     */
    private fun startCountDownTimer() {
        tvCountdown.visibility = View.VISIBLE
        val millisInFuture = if ("REWARD" == mFromType) {
            15000L
        } else {
            5000L
        }
        // The tick interval is 1000 ms, so the label changes once per second.
        countDownTimer = object : CountDownTimer(millisInFuture + 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvCountdown.text = "${(millisUntilFinished / 1000).toInt()}s"
            }

            override fun onFinish() {
                tvCountdown.visibility = View.INVISIBLE
                ivClose.visibility = View.VISIBLE
            }
        }.start()
    }

    /**
     * Can run twice, from handlePlayEnd and again from onDestroy. The second run only repeats the
     * view resets, since player is already null.
     */
    private fun releasePlayer() {
        player?.release()
        player = null
        playerView?.player = null
        playerView?.visibility = View.GONE
        controlView?.setPlayer(null)
        controlView?.visibility = View.GONE
    }

    /**
     * After handlePlayEnd, player is null and only the view is told to resume.
     */
    override fun onResume() {
        super.onResume()
        playerView?.onResume()
        player?.play()

    }

    override fun onPause() {
        super.onPause()
        playerView?.onPause()
        player?.pause()
    }

    /**
     * The timer is cancelled first so its callbacks cannot run during teardown. destroyAd then
     * destroys the ad and reports onClose.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        releasePlayer()
        destroyAd()
        super.onDestroy()
    }

    /**
     * The back key is consumed so the ad cannot be left before the close button; other keys keep
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Static state shared between the launcher and the screen; a new launch overwrites it, so it
     * holds one ad at a time.
     */
    companion object {
        var mFromType: String = "NATIVE"
        var mCustomAd: WCustomAd? = null
        lateinit var mCustomAdConfig: CustomAdConfig

        fun startWCustomAdActivity(
            activity: Activity,
            fromType: String,
            customAd: WCustomAd?,
            customAdConfig: CustomAdConfig
        ) {
            // Set before startActivity so onCreate finds them already filled.
            mFromType = fromType
            mCustomAd = customAd
            mCustomAdConfig = customAdConfig
            activity.startActivity(Intent(activity, WCustomAdActivity::class.java))
        }

        /**
         * The ad is destroyed before its listener receives onClose with the stored type.
         */
        fun destroyAd() {
            mCustomAd?.destroy()
            mCustomAd?.mAdListener?.onClose(true, mFromType)
        }
    }

}
