/*
 * Runs the first-run guide, stepping through its pages with Continue and reading the screens it
 * starts from the shadow application's queue. The guide's video player is found by walking the
 * window's view tree for a media3 PlayerView. For a user without VIP, the video starts playing
 * only on the last page, the store page opens, and the final Continue goes to PayActivity marked
 * isGuide. A signed-in VIP goes to MainActivity alone.
 */
package com.elrevan.coloryz

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GuideActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<GuideActivity>()

    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * Each call removes one intent from the queue; it returns null once the queue is empty.
     */
    private fun next(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Depth-first search: it checks the view itself, then each child in order, and returns the
     * first PlayerView's player, or null if there is none.
     */
    private fun View.player(): Player? =
        (this as? PlayerView)?.player ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.player() }

    @Test
    fun nonVipPagesOnIsAskedForARatingOnTheLastPageAndGoesOnToPay() {
        val video = compose.activity.window.decorView.player()!!
        compose.onNodeWithText("Photo to Coloring Page").assertIsDisplayed()
        compose.onNodeWithText("Continue").performClick()
        compose.onNodeWithText("Pick a Style").assertIsDisplayed()
        // The second page starts nothing and leaves the video paused.
        assertNull(next())
        assertFalse(video.playWhenReady)

        compose.onNodeWithText("Continue").performClick()
        // Lets the page change settle before playWhenReady is read.
        compose.waitForIdle()
        assertTrue(video.playWhenReady)
        // The media item must point at the raw guide video resource, which its URI ends with by
        // id.
        assertTrue(video.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/${R.raw.guide_video}"))
        // no Play Store here, so no review flow: the app's store page instead
        var store: Intent? = null
        // Polled because the store page may be started after a delay; the intent is kept for the
        // checks below.
        AppTestSupport.waitUntil { next()?.also { store = it } != null }
        assertEquals(Intent.ACTION_VIEW, store!!.action)
        assertEquals("market://details?id=${app.packageName}", store!!.dataString)

        compose.onNodeWithText("Continue").performClick()
        val pay = next()!!
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertTrue(pay.getBooleanExtra("isGuide", false))
        // Going on to pay also finishes the guide.
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun aVipLeavesTheGuideForMain() {
        deviceSignIn(app)
        storePurchase(compose.activity, "coloryz_vip_month")
        // Three taps on Continue pass every page.
        repeat(3) { compose.onNodeWithText("Continue").performClick() }
        // Drains the whole queue, so the single-item check also proves that no store or pay screen
        // was started.
        val screens = generateSequence { next() }.mapNotNull { it.component?.className }.toList()
        assertEquals(listOf(MainActivity::class.java.name), screens)
        assertTrue(compose.activity.isFinishing)
    }
}
