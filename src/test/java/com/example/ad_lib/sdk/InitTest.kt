package com.example.ad_lib.sdk

import org.robolectric.RuntimeEnvironment
import com.example.ad_lib.utils.ThinkingAnalyticsSDKUtils
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InitTest {
    @Test
    fun initReadsShippedConfigAndStartsAnalytics() {
        WCommercialSDK.init(RuntimeEnvironment.getApplication())
        ShadowLooper.idleMainLooper()
        assertNotNull(WCommercialSDK.getSdkConfig())
        assertNotNull(ThinkingAnalyticsSDKUtils.getInstance())
    }
}
