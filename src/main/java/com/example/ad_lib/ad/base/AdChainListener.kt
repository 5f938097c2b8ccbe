/*
 * Callback contract for one ad's lifecycle: request, load, fill or fill failure, show or show
 * failure, click, completion and close; AdEngine both implements and forwards it.
 */
package com.example.ad_lib.ad.base

interface AdChainListener {

    fun onLoad()

    fun onFill(ad: IAd?, adFillTime: Float?)

    fun onFillFailed(errorCode: Int?=0, msg: String?="", adFillTime: Float?=0f)
    fun onShow(fromAdType: String?="")

    fun onShowFailed(errorCode: Int?=0, msg: String?="", fromAdType: String?="")

    fun onClose(isUserRewarded: Boolean, fromAdType: String?="")

    fun onCompleted(fromAdType: String?="")

    fun onClick(fromAdType: String?="")

    fun onRequest()
}
