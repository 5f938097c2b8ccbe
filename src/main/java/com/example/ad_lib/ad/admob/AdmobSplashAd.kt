/*
 * Loads an Admob app-open ad for a given unit id and shows it full screen on the current activity.
 * load sends fill or failure to the AdChainListener and records when the ad arrived. isReady
 * accepts the ad only within four hours of that time. show attaches a FullScreenContentCallback
 * that forwards click, impression, close and show failure, and it drops the ad after a dismissal
 * or a failed show, so each show needs a new load.
 */
package com.example.ad_lib.ad.admob

import android.text.TextUtils
import com.example.ad_lib.ad.base.AdChainListener
import com.example.ad_lib.ad.base.ISplashAd
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.AdProcessType
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AdmobSplashAd : ISplashAd() {

    /**
     * Set by a successful load and set back to null after the ad is dismissed or fails to show.
     */
    private var mAppOpenAd: AppOpenAd? = null
    /**
     * Epoch milliseconds of the last fill; it is 0 before any fill, which makes the age check
     * fail.
     */
    private var loadTime: Long = 0

    override fun reLoadAd() {
    }

    override fun load(adPosition: String?, adListener: AdChainListener?) {
        // An empty id fails at once, before the listener is stored, so mAdListener keeps the value
        // from an earlier load.
        if (TextUtils.isEmpty(adPosition)) {
            adListener?.onFillFailed()
            ThinkingAnalyticsSDKUtils.trackAdSplash(
                AdProcessType.LOAD_FAILED, null, 999999, "ad unit null", null
            )
            return
        }
        mStartLoadTimeMills = System.currentTimeMillis()
        val cxt = WCommercialSDK.activityRef.get()
        // With no activity there is no request and no callback, although the start time was
        // already stamped.
        if (cxt != null) {
            // Stored only once a request is about to be sent, so the show callbacks go to the
            // listener from the last load that got this far.
            mAdPosition = adPosition
            mAdListener = adListener
            val request: AdRequest = AdRequest.Builder().build()
            AppOpenAd.load(cxt,
                adPosition!!,
                request,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        mAppOpenAd = ad
                        mAppOpenAd?.setOnPaidEventListener {
                            // Uses the same micros-to-units-times-1000 conversion as the native
                            // ad. For example, 1500 micros gives 1.5.
                            ThinkingAnalyticsSDKUtils.trackAdRevenue(
                                4,
                                "admob",
                                1000 * (it.valueMicros / 1E06),
                                "usdollar"
                            )
                        }
                        loadTime = Date().time
                        // Reports through the listener captured by this call, not through
                        // mAdListener.
                        adListener?.onFill(
                            this@AdmobSplashAd,
                            changeMillToSecond(System.currentTimeMillis() - mStartLoadTimeMills)
                        )
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        adListener?.onFillFailed(
                            loadAdError.code,
                            loadAdError.message,
                            changeMillToSecond(System.currentTimeMillis() - mStartLoadTimeMills)
                        )
                    }
                })
            // Reported right after the request is queued, before any fill or failure.
            adListener?.onLoad()
        }
    }

    override fun show(fromType: String) {
        val cxt = WCommercialSDK.activityRef.get()
        // When the ad is not ready or there is no activity, show does nothing and reports no
        // failure.
        if (cxt != null && isReady()) {
            mAppOpenAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    mAdListener?.onClick(fromType)
                }

                override fun onAdDismissedFullScreenContent() {
                    mAppOpenAd = null
                    mAdListener?.onClose(true, fromType)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mAppOpenAd = null
                    mAdListener?.onShowFailed(adError.code, adError.message, fromType)
                }

                override fun onAdImpression() {
                    mAdListener?.onShow(fromType)
                }

                override fun onAdShowedFullScreenContent() {
                }
            })
            mAppOpenAd?.show(cxt)
        }
    }

    override fun isReady(): Boolean {
        // For example, an ad loaded 3 h 59 min ago is ready, but one loaded exactly 4 h ago is
        // not.
        return mAppOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    override fun destroy() {
    }

    override fun getAdType(): String = "SPLASH"

    /** Check if ad was loaded less than n hours ago. */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // With loadTime still 0 the difference is the whole epoch time, so the result is false.
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }
}
