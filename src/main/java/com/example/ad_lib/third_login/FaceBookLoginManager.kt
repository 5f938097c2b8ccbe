/*
 * Runs Facebook login and turns the result into a FaceBookInfo that is reported to the host
 * callback and stored in preferences. loginFaceBook starts a read-permission login and registers a
 * callback on the shared mCallbackManager. On success the token goes to getFacebookUserInfo, which
 * requests /me and then a 150x150 picture through getFacebookUserPictureAsync. Either picture
 * outcome ends in onFbSuccess and a save under KEY_FACE_BOOK_INFO, which getFaceBookInfo reads
 * back. The SDK is initialized when the object is first used.
 */
package com.example.ad_lib.third_login

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.example.ad_lib.bean.FaceBookInfo
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.utils.JsonUtils
import com.example.ad_lib.utils.SpUtils
import com.example.ad_lib.utils.log
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONObject

object FaceBookLoginManager {

    /**
     * Shared by every login; the login result reaches the callback registered in loginFaceBook
     * only when the host activity's result is passed to this manager.
     */
    var mCallbackManager: CallbackManager? = null

    /**
     * Runs once, on first access to the object, and uses WCommercialSDK.mApplication as it is at
     * that moment.
     */
    init {
        FacebookSdk.sdkInitialize(WCommercialSDK.mApplication) {
            log("FacebookSdk初始化成功")
        }
        mCallbackManager = CallbackManager.Factory.create()
    }

    fun loginFaceBook(activity: Activity) {

        // Only public_profile is requested, so fields such as email that getFacebookUserInfo asks
        // for may come back absent.
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile"))

        // Success passes the new token on, while cancel and error go straight to the host
        // callback; an error without a message falls back to a fixed text.
        LoginManager.getInstance().registerCallback(
            mCallbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    getFacebookUserInfo(result.accessToken)
                }

                override fun onCancel() {
                    log("loginFaceBook onCancel")
                    WCommercialSDK.mWCommercialAdCallBack?.onFbCancel()
                }

                override fun onError(error: FacebookException) {
                    log("loginFaceBook onError: error: " + error.message)
                    WCommercialSDK.mWCommercialAdCallBack?.onFbError(error.message ?: "login onError")
                }
            })
    }

    /**
     * If the /me response has no data, the host is told through onFbError.
     */
    fun getFacebookUserInfo(accessToken: AccessToken) {
        // The /me callback receives the user JSON, or null with the failure in response.error; a
        // null reply ends here with onFbError.
        val request: GraphRequest = GraphRequest.newMeRequest(accessToken) { data, response ->
            if (data == null) {
                WCommercialSDK.mWCommercialAdCallBack?.onFbError(response?.error?.errorMessage ?: "getFacebookUserInfo failed")
                return@newMeRequest
            }
            log("getFacebookUserInfo: ${data}")
            val facebookUserId: String = data.optString("id")
            val name: String = data.optString("name")
            // Starts as the picture URL embedded in /me and stays as the avatar if the separate
            // picture request fails.
            var bigPicture = ""
            val picture = data.optJSONObject("picture") as JSONObject
            val pictureData = picture.optJSONObject("data")
            if (pictureData != null) {
                bigPicture = pictureData.optString("url") ?: ""
            }
            val faceBookInfo = FaceBookInfo(facebookUserId, name, bigPicture)
            // Both branches report success and persist the same JSON. They differ only in whether
            // avatarUrl is replaced by the 150x150 URL, or cleared when that URL is null.
            getFacebookUserPictureAsync(facebookUserId, object : FaceUserImgCallBack {
                override fun onFailed(msg: String?) {
                    WCommercialSDK.mWCommercialAdCallBack?.onFbSuccess(faceBookInfo)
                    SpUtils.obtain().save("KEY_FACE_BOOK_INFO", JsonUtils.toJson(faceBookInfo))
                }

                override fun onCompleted(url: String?) {
                    faceBookInfo.avatarUrl = url ?: ""
                    WCommercialSDK.mWCommercialAdCallBack?.onFbSuccess(faceBookInfo)
                    SpUtils.obtain().save("KEY_FACE_BOOK_INFO", JsonUtils.toJson(faceBookInfo))
                }
            })
        }

        val parameters = Bundle()

        // Fields sent with the /me request; only id, name and picture are read from the reply.
        val fields =
            "id,name,email,link,gender,birthday,picture,locale,updated_time,timezone,age_range,first_name,last_name"
        parameters.putString("fields", fields)
        request.setParameters(parameters)
        request.executeAsync()
    }


    /**
     * 获取Facebook头像
     */
    private fun getFacebookUserPictureAsync(facebookUserId: String?, callback: FaceUserImgCallBack) {
        // With no id the method returns without calling either callback method, so no success or
        // error reaches the host for that login.
        if (facebookUserId.isNullOrEmpty()) {
            return
        }

        val parameters = Bundle()
        // redirect=false makes the Graph API return JSON holding data.url instead of redirecting
        // to the image, and onCompleted parses that JSON.
        parameters.putBoolean("redirect", false)
        parameters.putString("height", "150")
        parameters.putString("type", "normal")
        parameters.putString("width", "150")

        // Uses the SDK's current token, not the one passed to getFacebookUserInfo.
        val request = GraphRequest(
            AccessToken.getCurrentAccessToken(), "/$facebookUserId/picture", parameters,
            HttpMethod.GET,
            object : GraphRequest.Callback {
                override fun onCompleted(response: GraphResponse) {
                    // Graph-level errors and an empty body both end in onFailed.
                    if (response.error != null) {
                        val error = response.error
                        callback.onFailed("facebook failed：" + error!!.errorMessage)
                        return
                    }
                    val pictureJson = response.jsonObject
                    if (pictureJson == null) {
                        callback.onFailed("facebook failed")
                        return
                    }
                    log("facebook直接返回的头像信息是" + pictureJson)
                    var avatarUrl = ""
                    // getJSONObject and getString throw when data or url is missing, and the catch
                    // turns that into onFailed, so onCompleted only ever gets a URL that was
                    // found.
                    try {
                        val data = pictureJson.getJSONObject("data")
                        avatarUrl = data.getString("url")
                        log("用户头像获取完毕 avatarUrl:$avatarUrl")
                    } catch (e: Exception) {
                        callback.onFailed("facebook failed" + e.stackTrace)
                        return
                    }
                    callback.onCompleted(avatarUrl)
                }
            }
        )
        log("version:" + request.version)
        request.executeAsync()
    }


    interface FaceUserImgCallBack {
        /**
         * 成功
         */
        fun onCompleted(url: String?)

        /**
         * 失败
         */
        fun onFailed(msg: String?)
    }

    /**
     * Reads back what the success paths stored; an empty or absent string gives null, otherwise
     * the JSON is parsed into FaceBookInfo.
     */
    fun getFaceBookInfo(): FaceBookInfo? {
        val json = SpUtils.obtain().getString("KEY_FACE_BOOK_INFO")
        return if (TextUtils.isEmpty(json)) null else JsonUtils.fromJson(json, FaceBookInfo::class.java)
    }
}
