/*
 * Drives Facebook login through WCommercialSDK.onActivityResult with request code 64206: RESULT_OK
 * with a token and user id gives onFbSuccess and fills getFaceBookInfo, RESULT_CANCELED gives
 * onFbCancel and RESULT_FIRST_USER gives onFbError.
 */
package com.example.ad_lib.third_login

import android.app.Activity
import android.content.Intent
import com.example.ad_lib.Game
import com.example.ad_lib.sdk.WCommercialSDK
import com.facebook.login.LoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaceBookLoginTest {
    private val requestCode = 64206

    @Test
    fun loginOutcomeComesFromTheForwardedActivityResult() {
        val game = Game().start()
        fun login(resultCode: Int, data: Intent?): List<String> {
            // Clearing first makes each call return only the events of its own login.
            game.events.clear()
            WCommercialSDK.loginFB()
            WCommercialSDK.onActivityResult(requestCode, resultCode, data)
            game.idle()
            return game.events.toList()
        }

        val ok = Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token-42")
            .putExtra(LoginManager.EXTRA_USER_ID, "42")
        assertEquals(listOf("onFbSuccess"), login(Activity.RESULT_OK, ok))
        val info = WCommercialSDK.getFaceBookInfo()!!
        // The id comes from the result's EXTRA_USER_ID; the name is expected as "User " followed
        // by that id.
        assertEquals("42" to "User 42", info.id to info.name)
        assertTrue(info.avatarUrl, info.avatarUrl.contains("/42/picture") && info.avatarUrl.contains("width=150"))

        assertEquals(listOf("onFbCancel"), login(Activity.RESULT_CANCELED, null))
        assertEquals(listOf("onFbError"), login(Activity.RESULT_FIRST_USER, null))
    }
}
