/*
 * Checks that the remove-ad flag reads false right after init and then reports whatever
 * setRemoveAd last stored, in both directions.
 */
package com.example.ad_lib.sdk

import com.example.ad_lib.Game
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoveAdTest {
    @Test
    fun removeAdFlagIsOffUntilSetAndFollowsTheLastSet() {
        Game().init()
        assertFalse(WCommercialSDK.isRemoveAd())
        WCommercialSDK.setRemoveAd(true)
        assertTrue(WCommercialSDK.isRemoveAd())
        WCommercialSDK.setRemoveAd(false)
        assertFalse(WCommercialSDK.isRemoveAd())
    }
}
