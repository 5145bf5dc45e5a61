/*
 * Tests MainActivity's bottom bar, the subscription link, the back button, releasing the banner
 * player, and the toHistory/toHome flags on the App. Tabs are matched by text together with the
 * Tab role, so a tab is not mistaken for other text with the same label. The request helper sets a
 * flag on the UI thread while another screen is open, then checks that the right tab is selected,
 * the other screen is closing and both flags are cleared.
 */
package com.elrevan.coloryz

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = compose.activity.application as App

    private fun tab(label: String) =
        compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    @Test
    fun bottomBarSwitchesTabsSubscriptionsOpenTheStoreAndBackSendsTheTaskToTheBackground() {
        tab("History").performClick().assertIsSelected()
        tab("Settings").performClick().assertIsSelected()
        compose.onNodeWithText("Subscription Management").performScrollTo().performClick()
        compose.waitForIdle()
        // nothing owned: the store's general subscriptions page
        assertEquals("https://play.google.com/store/account/subscriptions", shadowOf(app).nextStartedActivity.dataString)

        compose.activity.onBackPressedDispatcher.onBackPressed()
        // Back moves the task to the background instead of finishing the activity.
        assertTrue(shadowOf(compose.activity).isTaskMovedToBack)
        assertFalse(compose.activity.isFinishing)
    }

    /**
     * Counts live threads with the playback thread name, as a measure of the players still
     * running.
     */
    private fun playerThreads() = Thread.getAllStackTraces().keys.count { it.isAlive && it.name == "ExoPlayer:Playback" }

    @Test
    fun recreatingTheScreenReleasesTheBannerPlayer() {
        compose.waitForIdle()
        // The count before recreating is the baseline: the new activity's player adds a thread, so
        // the old one must release its own for the count to return.
        val running = playerThreads()
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        // Polled because a released player's thread ends asynchronously.
        AppTestSupport.waitUntil { playerThreads() == running }
    }

    /** A make screen's request (App.toHistory / toHome): switch tab, close the tracked screens, clear the flag. */
    private fun request(flag: (App) -> Unit, tab: String) {
        // An open screen that handling the request must close.
        val open = Robolectric.buildActivity(TemplateListActivity::class.java).setup().get()
        // Set on the UI thread so that MainActivity sees the change there.
        compose.runOnUiThread { flag(app) }
        tab(tab).assertIsSelected()
        assertTrue(open.isFinishing)
        // Both flags end false, so each request is handled once.
        assertFalse(app.toHistory || app.toHome)
    }

    @Test
    fun toHistoryAndToHomeRequestsAreHandledOnceEach() {
        request({ it.toHistory = true }, "History")
        request({ it.toHome = true }, "Home")
    }
}
