/*
 * Checks vibration through the Robolectric shadow vibrator: a call before init has no effect, a
 * single duration and a pattern with a repeat index reach the vibrator as given, and vibrateCancel
 * stops it.
 */
package com.example.ad_lib.utils

import android.content.Context
import android.os.Vibrator
import com.example.ad_lib.Game
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VibrateTest {
    @Test
    fun vibrateOnceInAPatternAndCancel() {
        val vibrator = shadowOf(
            RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        )
        WCommercialSDK.vibrate(200) // before init: ignored, no crash
        assertFalse(vibrator.isVibrating)

        Game().init()
        WCommercialSDK.vibrate(200)
        assertTrue(vibrator.isVibrating)
        assertEquals(200L, vibrator.milliseconds)

        // With repeat index 1 the pattern loops from the first 100 ms vibration, skipping the
        // initial 0 ms delay.
        val pattern = longArrayOf(0, 100, 50, 100)
        WCommercialSDK.vibrate(pattern, 1)
        assertArrayEquals(pattern, vibrator.pattern)
        assertEquals(1, vibrator.repeat)

        WCommercialSDK.vibrateCancel()
        assertTrue(vibrator.isCancelled)
        assertFalse(vibrator.isVibrating)
    }
}
