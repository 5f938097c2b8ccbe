/*
 * Calls requestReview on a started game and passes when the game receives no onReviewTriggerFail
 * event and the SDK logs its success message under the WCommercialSDK tag.
 */
package com.example.ad_lib.review

import com.example.ad_lib.Game
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    @Test
    fun requestReviewCompletesTheFlowWithoutReviewTriggerFail() {
        val game = Game().start()
        WCommercialSDK.requestReview(game.activity)
        // idle lets queued looper work finish, so the review flow's callbacks run before the
        // checks.
        game.idle()
        assertEquals(emptyList<String>(), game.events.filter { it == "onReviewTriggerFail" })
        // Success is only logged: the launched flow's completion is what shows it ran.
        assertTrue(ShadowLog.getLogsForTag("WCommercialSDK").any { it.msg == "Google Play应用内评价触发成功" })
    }
}
