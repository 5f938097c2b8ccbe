package com.example.ad_lib.ad

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import com.example.ad_lib.R
import com.example.ad_lib.ad.wsad.CustomMaterialManager
import com.example.ad_lib.ad.wsad.ONE
import com.example.ad_lib.ad.wsad.TWO
import com.example.ad_lib.ad.wsad.setNetwork
import com.example.ad_lib.ad.wsad.startGame
import com.example.ad_lib.online_cofig.BMSSerViceModule
import com.example.ad_lib.online_cofig.LocalAnswer
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CustomAdScreenRulesTest {
    /** What a WebView hands its client when a page redirects to [url]. */
    private fun redirect(url: String) = Proxy.newProxyInstance(WebResourceRequest::class.java.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
        if (method.name == "getUrl") Uri.parse(url) else null
    } as WebResourceRequest

    @Test
    fun muteInstallClickPrivacyLinkAndAVideoEndingBeforeTheCountdown() {
        val game = startGame(LocalAnswer(BMSSerViceModule, code = 404), LocalAnswer(CustomMaterialManager, code = 404))
        for (pack in listOf(ONE, TWO)) {
            ShadowMediaMetadataRetriever.addMetadata("http://localhost:8080/promo/$pack.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        }
        AdManager.showCustomAd() // outside a reward: a 5 s countdown
        val screen = openScreen(game).get()
        val view = { id: Int -> screen.findViewById<View>(id) }
        val player = screen.findViewById<StyledPlayerView>(R.id.playerView).player as ExoPlayer
        // the player reads the 3 s length in the background
        repeat(200) { if (player.duration != 3000L) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }

        // mute and unmute
        val voice = view(R.id.iv_voice) as ImageView
        voice.performClick()
        assertEquals(0f, player.volume)
        assertEquals(R.drawable.ad_voice_mute, shadowOf(voice.drawable).createdFromResId)
        voice.performClick()
        assertEquals(1f, player.volume)
        assertEquals(R.drawable.ad_voice, shadowOf(voice.drawable).createdFromResId)

        // install click: offline only a toast; online the link opens in the page, and a store
        // link it redirects to opens in the store app
        val page = shadowOf(view(R.id.webView) as WebView)
        setNetwork(false)
        view(R.id.constraint_video_install).performClick()
        assertEquals("Network is unavailable!", ShadowToast.getTextOfLatestToast())
        assertNull(page.lastLoadedUrl)
        setNetwork(true)
        view(R.id.constraint_video_install).performClick()
        assertEquals(WCustomAdActivity.mCustomAdConfig.deepLink, page.lastLoadedUrl)
        page.webViewClient.shouldOverrideUrlLoading(view(R.id.webView) as WebView, redirect("market://details?id=$ONE"))
        val store = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=$ONE", store.dataString)
        assertEquals("com.android.vending", store.`package`)

        // the sponsor mark opens the privacy link of the config
        view(R.id.iv_sponsor).performClick()
        assertEquals("http://localhost:8080/privacy.html", shadowOf(screen).nextStartedActivity.dataString)
        // where no app opens it, the tap does nothing
        shadowOf(screen.application).checkActivities(true)
        view(R.id.iv_sponsor).performClick()
        assertNull(shadowOf(screen).nextStartedActivity)
        shadowOf(screen.application).checkActivities(false)

        // the 3 s video ends into the end card; close appears with the end of the countdown
        game.idle(3500)
        assertEquals(View.VISIBLE, view(R.id.ll_display_view).visibility)
        assertEquals(View.GONE, view(R.id.constraint_video_install).visibility)
        assertEquals(View.INVISIBLE, view(R.id.iv_close).visibility)
        game.idle(3000)
        view(R.id.iv_close).performClick()
        assertTrue(screen.isFinishing)
    }
}
