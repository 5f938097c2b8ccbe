/*
 * Drives WCommercialSDK lifecycle calls on a started game: onResume and onPause toggle
 * IronSource's resumed state, showMediationDebugger logs under the AppLovinSdk tag, and onDestroy
 * unregisters all network callbacks and leaves billing unusable.
 */
package com.example.ad_lib.sdk

import android.content.Context
import android.net.ConnectivityManager
import com.example.ad_lib.Game
import com.ironsource.mediationsdk.IronSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LifecycleForwardingTest {
    @Test
    fun resumePauseReachIronSourceDebuggerReachesAppLovinDestroyReleasesBillingAndNetwork() {
        val game = Game().start()
        // The IronSource stand-in keeps its resumed state in a private field.
        val resumed = IronSource::class.java.getDeclaredField("resumed").apply { isAccessible = true }
        WCommercialSDK.onResume(game.activity)
        assertTrue(resumed.getBoolean(null))
        WCommercialSDK.onPause(game.activity)
        assertFalse(resumed.getBoolean(null))

        WCommercialSDK.showMediationDebugger()
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").any { it.msg.startsWith("showMediationDebugger") })

        val connectivity = shadowOf(
            RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        )
        // Start must have registered at least one callback, or the empty check after onDestroy
        // would prove nothing.
        assertFalse(connectivity.networkCallbacks.isEmpty())
        WCommercialSDK.onDestroy()
        assertTrue(connectivity.networkCallbacks.isEmpty())
        // The purchase runs after onDestroy, so its failure, with code -1 and CLIENT_NOT_READY in
        // the onPurchaseFail event, shows the billing client was released.
        WCommercialSDK.purchase(game.activity, "com.example.ad_lib.coins_100")
        game.idle()
        assertEquals(listOf("onPurchaseFail:-1:CLIENT_NOT_READY"), game.events.filter { it.startsWith("onPurchase") })
    }
}
