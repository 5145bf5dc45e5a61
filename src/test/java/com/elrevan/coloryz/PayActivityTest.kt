/*
 * Tests PayActivity, the plan screen, against the test back end and PlayStoreStandIn. Prices come
 * from the store catalogue. A tap while signed out logs in first, and an unapproved purchase ends
 * as canceled. An approved purchase from the guide makes the account VIP, opens MainActivity and
 * is recorded in the statistics and analytics event lists. Restore with no orders reports that
 * nothing was found. connectStore and nextStarted are shared with PointsPayActivityTest, and
 * connectStore has to run before a pay screen opens so the prices are loaded.
 */
package com.elrevan.coloryz

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.PlayStoreStandIn
import com.app.statistics.AppStatistics
import com.appsflyer.AppsFlyerLib
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.activity.PrivacyActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** As LoadingActivity does before any pay screen: billing connects, loads the config and the product details. */
internal fun connectStore(): App {
    val app = ApplicationProvider.getApplicationContext<App>()
    val billing = app.billingClientLifecycle
    billing.startConnection()
    // Both lists must be non-null, meaning the catalogue query has answered; an empty list still
    // ends the wait.
    AppTestSupport.waitUntil { billing.subProductWithProductDetails.value != null && billing.inappProductWithProductDetails.value != null }
    return app
}

/**
 * Consumes the oldest unread started intent; null when none is queued.
 */
internal fun nextStarted(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedActivity

@RunWith(RobolectricTestRunner::class)
class PayActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Connects the store first so the screen reads loaded prices; the scenario is kept for close()
     * after the test, and onActivity runs synchronously, so activity is set on return.
     */
    private fun open(isGuide: Boolean): PayActivity {
        val app = connectStore()
        lateinit var activity: PayActivity
        scenario = ActivityScenario.launch<PayActivity>(Intent(app, PayActivity::class.java).putExtra("isGuide", isGuide))
            .onActivity { activity = it }
        return activity
    }

    /**
     * Stays null when a test never opens the screen, and close() then does nothing.
     */
    private var scenario: ActivityScenario<PayActivity>? = null

    @After
    fun close() { scenario?.close() }

    /**
     * getTextOfLatestToast is null until a toast shows, so this waits for one with exactly this
     * text.
     */
    private fun waitToast(text: String) = AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun plansShowWithStorePricesAndTappingOneLogsInThenPaysUnpaid() {
        val activity = open(isGuide = false)
        compose.onNodeWithText("Weekly trial").assertExists()
        compose.onNodeWithText("0.99").assertExists()
        compose.onNodeWithText("Then USD 4.99 per week").assertExists()
        compose.onNodeWithText("Monthly").assertExists()
        compose.onNodeWithText("9.99").assertExists()
        compose.onNodeWithText("Yearly").assertExists()
        compose.onNodeWithText("49.99").assertExists()
        // Signed out before the tap.
        assertTrue(GooglePlayDataUtil.getJWT(activity).isEmpty())
        compose.onNodeWithText("Weekly trial").performClick()
        // No approval was given, so the flow ends canceled; by then the tap has also logged in.
        waitToast("User canceled the purchase")
        assertTrue(GooglePlayDataUtil.getJWT(activity).isNotEmpty())
        assertFalse(GooglePlayDataUtil.isVip(activity))
        // A canceled purchase leaves the screen open and the account not VIP.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun approvedPurchaseFromTheGuideMakesVipGoesOnToMainAndIsCounted() {
        val activity = open(isGuide = true)
        // These event lists keep growing across the run, so the sizes taken now let drop() look
        // only at events from this purchase.
        val firebaseSeen = FirebaseAnalytics.loggedEvents.size
        val flyerSeen = AppsFlyerLib.getInstance().loggedEvents.size
        PlayStoreStandIn.approveNextPurchase()
        // Continue is tapped without choosing a plan first.
        compose.onNodeWithText("Continue").performClick()
        AppTestSupport.waitUntil { activity.isFinishing }
        assertTrue(GooglePlayDataUtil.isVip(activity))
        // Because the screen was opened from the guide, finishing starts MainActivity.
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        // statistics: the purchase event reached the back end with this device's id, and the analytics stand-ins
        AppTestSupport.waitUntil {
            // Polls the back end's recorded statistics for a pay_success from guide_pay carrying
            // this device's id, together with an af_subscribe AppsFlyer event.
            AppTestSupport.server.statistics.any {
                it["event"] == "pay_success" && it["father_node"] == "guide_pay" && it["device_id"] == AppStatistics.getMac(activity)
            } && AppsFlyerLib.getInstance().loggedEvents.drop(flyerSeen).any { it.first == "af_subscribe" }
        }
        // Checked once after the wait, expecting the Firebase event to be logged by the time the
        // other two have arrived.
        assertTrue(FirebaseAnalytics.loggedEvents.drop(firebaseSeen).any { it.first == "pay_guide_purchases_success" })
    }

    @Test
    fun restoreWithNoOrdersAndThePrivacyLink() {
        open(isGuide = false)
        compose.onNodeWithText("Restore").performClick()
        // No purchase was made in this test, so Restore finds no orders.
        waitToast("No purchases found to restore.")
        compose.onNodeWithText("Privacy Policy").performClick()
        val page = nextStarted()!!
        assertEquals(PrivacyActivity::class.java.name, page.component?.className)
        // Type 2 is the privacy page.
        assertEquals(2, page.getIntExtra("xy_type", 0))
    }
}
