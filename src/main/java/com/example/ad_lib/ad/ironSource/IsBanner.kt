/*
 * Wraps an IronSource banner as an IBannerAd. load builds a banner layout for the current activity
 * and attaches a listener that records fill state and reports to the AdChainListener. It then asks
 * IronSource to load the banner on the UI thread. show adds the filled layout to the activity's
 * content view, at the top or bottom according to AdManager's location setting. adView and
 * isFilled together decide readiness, and show does nothing until the loaded callback has set
 * isFilled.
 */
package com.example.ad_lib.ad.ironSource

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.example.ad_lib.ad.AdManager
import com.example.ad_lib.ad.CardAdManager
import com.example.ad_lib.ad.base.AdChainListener
import com.example.ad_lib.ad.base.AdLoadType
import com.example.ad_lib.ad.base.IBannerAd
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.ThreadUtils
import com.example.ad_lib.utils.log
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener

/**
 *   Description : IS Banner广告
 */
class IsBanner: IBannerAd() {

    /**
     * Layout from the latest load; null before the first load and after hideBanner.
     */
    private var adView: IronSourceBannerLayout? = null
    /**
     * Content view the banner was added to, kept so later removals target the same parent.
     */
    private var rootView: ViewGroup? = null
    /**
     * Set true only in onBannerAdLoaded; cleared on load failure, hide, and when the user leaves
     * the app.
     */
    private var isFilled: Boolean = false


    /**
     * Does nothing when no layout exists; otherwise destroys and detaches it and reports a close,
     * so the next load builds a new layout.
     */
    override fun hideBanner() {
        adView?.let {
            isFilled = false
            IronSource.destroyBanner(it)
            rootView?.removeView(it)
            mAdLoadType = AdLoadType.AD_UNLOAD
            adView = null
            mAdListener?.onClose(false)
        }
    }

    /**
     * Reuses the position and listener stored by the last load call.
     */
    override fun reLoadAd() {
        load(mAdPosition, mAdListener)
    }

    /**
     * 开始加载广告
     */
    override fun load(adPosition: String?, adListener: AdChainListener?) {
        // Stored before the early returns, so reLoadAd and show's onShow use the latest listener
        // even when this load is skipped.
        mAdPosition = adPosition
        mAdListener = adListener
        if (isReady()) {
            log("Banner广告已缓存，无须重复加载")
            return
        }
        if (mAdLoadType == AdLoadType.AD_LOADING) {
            log("Banner广告广告加载中，无须重复加载")
            return
        }

        // The timeout starts before the state becomes loading, and each failure path below stops
        // it again.
        startAdLoadTimeOut()
        mAdLoadType = AdLoadType.AD_LOADING
        mStartLoadTimeMills = System.currentTimeMillis()

        // Weak reference; null once the activity is gone, which ends the load as a fill failure.
        val act = WCommercialSDK.activityRef.get()
        if (act != null) {
            // Each load creates a fresh layout tied to the current activity, replacing the earlier
            // adView.
            val layout = IronSource.createBanner(act, ISBannerSize.BANNER)
            if (layout == null) {
                stopAdLoadTimeOut()
                mAdLoadType = AdLoadType.AD_UNLOAD
                adListener?.onFillFailed(null, "IronSource.createBanner returned null")
                return
            }
            // A layout left from a failed load, or still shown after the user left through it, goes.
            adView?.let {
                IronSource.destroyBanner(it)
                rootView?.removeView(it)
            }
            adView = layout
        } else {
            stopAdLoadTimeOut()
            mAdLoadType = AdLoadType.AD_UNLOAD
            adListener?.onFillFailed(null, "activity null")
            return
        }

        // These callbacks report to the adListener passed to this call, not to whatever
        // mAdListener holds later.
        adView?.let {
            it.setBannerListener(object : BannerListener {
                override fun onBannerAdLoaded() {
                    isFilled = true
                    stopAdLoadTimeOut()
                    mAdLoadType = AdLoadType.AD_LOADED

                    // Load time runs from mStartLoadTimeMills, which is then reset to now.
                    val result = changeMillToSecond(System.currentTimeMillis() - mStartLoadTimeMills)
                    adListener?.onFill(this@IsBanner, result)
                    mStartLoadTimeMills = System.currentTimeMillis()
                    //检查广告是否需要展示
                    if (AdManager.isBannerNeedShow() && !CardAdManager.isShowingCardAd) {
                        // Auto-show runs only when AdManager asks for a banner and no card has
                        // paused it. Otherwise the banner stays cached until show is called.
                        show("BANNER")
                    }
                }

                override fun onBannerAdLoadFailed(error: IronSourceError) {
                    isFilled = false
                    stopAdLoadTimeOut()
                    mAdLoadType = AdLoadType.AD_UNLOAD

                    adListener?.onFillFailed(error.errorCode, error.errorMessage)
                    mStartLoadTimeMills = System.currentTimeMillis()
                }

                override fun onBannerAdClicked() {
                    adListener?.onClick("BANNER")
                }

                override fun onBannerAdScreenPresented() {
                    adListener?.onShow("BANNER")
                }

                // Dismissal changes no fill or load state.
                override fun onBannerAdScreenDismissed() {
                }

                // The user tapped through, so the banner counts as unfilled and isReady turns
                // false, although the layout stays attached.
                override fun onBannerAdLeftApplication() {
                    isFilled = false
                    mAdLoadType = AdLoadType.AD_UNLOAD
                    adListener?.onClose(false, "BANNER")
                }

            })
        }

        // onLoad is reported right away, before IronSource returns a result.
        ThreadUtils.runOnUIThread { IronSource.loadBanner(adView) }
        adListener?.onLoad()
    }

    override fun show(fromType: String) {
        val act = WCommercialSDK.activityRef.get()
        // Showing needs a live activity and a filled banner.
        if (act == null || !isReady()) return

        rootView = act.findViewById(android.R.id.content)

        // Posted so the layout changes run on the UI thread after the current pass.
        rootView?.post {
            val adViewLayoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            // A location of 0 places the banner at the bottom; any other value places it at the
            // top.
            adViewLayoutParams.gravity =
                if (AdManager.getBannerLocation() == 0) Gravity.BOTTOM else Gravity.TOP
            adView?.layoutParams = adViewLayoutParams
            adView?.setBackgroundColor(Color.WHITE)
            // The parent check prevents adding the view twice, so onShow fires only on the first
            // attach.
            if (adView?.parent == null) {
                rootView?.addView(adView)
                mAdListener?.onShow()
            }
        }
    }

    /**
     * Only detaches the view; the IronSource banner is not destroyed and isFilled stays as it was.
     */
    override fun destroy() {
        rootView?.post {
            rootView?.removeView(adView)
        }
    }


    /**
     * Besides answering, a positive result marks the state as AD_LOADED.
     */
    override fun isReady(): Boolean {
        val result = adView != null && isFilled
        if (result) {
            mAdLoadType = AdLoadType.AD_LOADED
        }
        return result
    }

    override fun getAdType(): String = "BANNER"

}
