/*
 * Runs the Google Play in-app review flow in two asynchronous stages: it first asks Play for a
 * ReviewInfo, then launches the review UI with it on the given activity. A failure in either stage
 * is logged and reported through onReviewTriggerFail on the SDK's callback, if one is set.
 */
package com.example.ad_lib.review

import android.app.Activity
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.log
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

object WReviewManager {
    fun requestReviewFlow(activity: Activity) {
        val reviewManager = ReviewManagerFactory.create(activity)
        // The listener runs later, so this method returns at once; the activity is held and used
        // by launchReviewFlow once the request completes.
        reviewManager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo: ReviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    if (flow.isSuccessful) {
                        log("Google Play应用内评价触发成功")
                    } else {
                        log("Google Play应用内评价触发失败 原因：${flow.exception?.localizedMessage}")
                        // The fallback "trigger fail" is used when the exception or its message is
                        // null, so the callback never receives null.
                        WCommercialSDK.mWCommercialAdCallBack?.onReviewTriggerFail(flow.exception?.localizedMessage ?: "trigger fail")
                    }
                }
            } else {
                log("Google Play应用内评价触发失败 原因：${task.exception?.localizedMessage}")
                task.exception?.printStackTrace()
                WCommercialSDK.mWCommercialAdCallBack?.onReviewTriggerFail(task.exception?.localizedMessage ?: "trigger fail")
            }
        }
    }
}
