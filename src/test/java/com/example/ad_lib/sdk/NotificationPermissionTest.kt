/*
 * Covers the POST_NOTIFICATIONS flow: initFirebaseMessage asks for the permission on the given
 * activity only while it is not granted and keeps the intent it was given, and
 * onRequestPermissionsResult for request code 999 shows a custom toast whose text depends on the
 * result.
 */
package com.example.ad_lib.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.example.ad_lib.Game
import com.example.ad_lib.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationPermissionTest {
    private val permission = arrayOf(Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun initFirebaseMessageAsksForNotificationsOnlyWhileNotGranted() {
        val game = Game().start()
        val intent = Intent("open_from_push")
        WCommercialSDK.initFirebaseMessage(game.activity, intent)
        val asked = shadowOf(game.activity).lastRequestedPermission!!
        assertArrayEquals(permission, asked.requestedPermissions)
        // Intent does not override equals, so this compares identity: the SDK must keep this exact
        // object.
        assertEquals(intent, WCommercialSDK.messageIntent)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permission)
        // A fresh activity is needed because game.activity would still report the first request as
        // its last one.
        val again = Robolectric.buildActivity(Activity::class.java).setup().get()
        WCommercialSDK.initFirebaseMessage(again, intent)
        assertNull(shadowOf(again).lastRequestedPermission)
    }

    @Test
    fun permissionResultGrantedDeniedOrEmptyShowsItsToast() {
        val game = Game().start()
        fun answer(requestCode: Int, vararg results: Int): String? {
            WCommercialSDK.onRequestPermissionsResult(requestCode, permission, results)
            game.idle()
            // Reads the text from the toast's custom view; null means no toast was shown since the
            // last reset.
            return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()
        }
        val denied = "FCM can't post notifications without POST_NOTIFICATIONS permission"
        assertEquals("Notifications permission granted", answer(999, PackageManager.PERMISSION_GRANTED))
        assertEquals(denied, answer(999, PackageManager.PERMISSION_DENIED))
        // Clearing the last toast keeps the next answer from passing on a stale one.
        ShadowToast.reset()
        assertEquals(denied, answer(999))
        ShadowToast.reset()
        assertNull("a result for another request is not ours", answer(1, PackageManager.PERMISSION_GRANTED))
    }
}
