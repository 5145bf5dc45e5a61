package com.elrevan.coloryz

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.PlayStoreStandIn
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.activity.DetainDialogActivity
import com.elrevan.googleplay.activity.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** As LoadingActivity does before any pay screen: billing connects, loads the config and the product details. */
internal fun connectStore(): App {
    val app = ApplicationProvider.getApplicationContext<App>()
    val billing = app.billingClientLifecycle
    billing.startConnection()
    AppTestSupport.waitUntil { billing.subProductWithProductDetails.value != null && billing.inappProductWithProductDetails.value != null }
    return app
}

internal fun nextStarted(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedActivity

@RunWith(RobolectricTestRunner::class)
class PayActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private fun open(isGuide: Boolean): PayActivity {
        val app = connectStore()
        lateinit var activity: PayActivity
        scenario = ActivityScenario.launch<PayActivity>(Intent(app, PayActivity::class.java).putExtra("isGuide", isGuide))
            .onActivity { activity = it }
        return activity
    }

    private var scenario: ActivityScenario<PayActivity>? = null

    @After
    fun close() { scenario?.close() }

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
        assertTrue(GooglePlayDataUtil.getJWT(activity).isEmpty())
        compose.onNodeWithText("Weekly trial").performClick()
        waitToast("User canceled the purchase")
        assertTrue(GooglePlayDataUtil.getJWT(activity).isNotEmpty())
        assertFalse(GooglePlayDataUtil.isVip(activity))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun approvedPurchaseFromTheGuideMakesVipAndGoesOnToMain() {
        val activity = open(isGuide = true)
        PlayStoreStandIn.approveNextPurchase()
        compose.onNodeWithText("Continue").performClick()
        AppTestSupport.waitUntil { activity.isFinishing }
        assertTrue(GooglePlayDataUtil.isVip(activity))
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun restoreWithNoOrdersAndTheTermsLinks() {
        open(isGuide = false)
        compose.onNodeWithText("Restore").performClick()
        waitToast("No purchases found to restore.")
        for ((link, type) in listOf("Privacy Policy" to 2, "Terms of Use" to 1)) {
            compose.onNodeWithText(link).performClick()
            val page = nextStarted()!!
            assertEquals(PrivacyActivity::class.java.name, page.component?.className)
            assertEquals(type, page.getIntExtra("xy_type", 0))
        }
    }

    @Test
    fun closingShowsTheOfferOnceADayAndItsCloseClosesThePayScreen() {
        val activity = open(isGuide = false)
        activity.onBackPressedDispatcher.onBackPressed()
        val offer = nextStarted()!!
        assertEquals(DetainDialogActivity::class.java.name, offer.component?.className)
        assertFalse(activity.isFinishing)
        val dialog = Robolectric.buildActivity(DetainDialogActivity::class.java, offer).setup().get()
        dialog.viewBinding.closeBtn.performClick()
        AppTestSupport.waitUntil { activity.isFinishing }
        // the offer is shown once a day
        assertFalse(DetainDialogActivity.check(activity, false))
    }
}
