/*
 * Tests PointsPayActivity, the points pack screen. The packs are listed with their store prices.
 * The first Buy Points tap while signed out only logs in, the next one reaches billing and is
 * canceled without approval, and Points Terms opens type 3. The second test subscribes on
 * PayActivity first, then buys a pack with approval and reads the balance from a new
 * PointsViewModel to check both grants.
 */
package com.elrevan.coloryz

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.android.billingclient.api.PlayStoreStandIn
import com.elrevan.coloryz.viewModel.PointsViewModel
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.activity.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PointsPayActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private fun open(): PointsPayActivity {
        val billing = connectStore().billingClientLifecycle
        // the start screen asks for the owned purchases (none) and nothing on it takes the answer
        billing.queryPurchases()
        // Waiting for checkVipEvent to take that answer lets it arrive before the pack screen
        // opens.
        AppTestSupport.waitUntil { billing.checkVipEvent.value == "" }
        lateinit var activity: PointsPayActivity
        // No extras are given, so the screen shows its own defaults.
        scenario = ActivityScenario.launch(PointsPayActivity::class.java).onActivity { activity = it }
        return activity
    }

    private var scenario: ActivityScenario<PointsPayActivity>? = null

    @After
    fun close() { scenario?.close() }

    @Test
    fun packsWithStorePricesBuyLogsInFirstThenPaysUnpaidAndPointsTerms() {
        val activity = open()
        assertFalse(activity.isFinishing)
        // Pack prices have no space after the currency, unlike the plan screen's "USD 4.99".
        for ((points, price) in listOf("100" to "USD1.99", "500" to "USD7.99", "1200" to "USD14.99")) {
            compose.onNodeWithText(points).assertExists()
            compose.onNodeWithText(price).assertExists()
        }
        compose.onNodeWithText("Buy Points").performClick()
        // The first tap only signs in.
        AppTestSupport.waitUntil { GooglePlayDataUtil.getJWT(activity).isNotEmpty() }
        // No toast at all shows that tap never reached billing.
        assertNull(ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Buy Points").performClick()
        // The second tap reaches billing and, unapproved, ends canceled.
        AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "User canceled the purchase" }
        compose.onNodeWithText("Points Terms").performClick()
        val page = nextStarted()!!
        assertEquals(PrivacyActivity::class.java.name, page.component?.className)
        assertEquals(3, page.getIntExtra("xy_type", 0))
    }

    @Test
    fun afterASubscriptionOnThePayScreenThePacksShowAndAnApprovedBuyCreditsThePoints() {
        val app = connectStore()
        lateinit var vipPay: PayActivity
        // use closes the plan screen once the purchase has finished it.
        ActivityScenario.launch<PayActivity>(Intent(app, PayActivity::class.java)).onActivity { vipPay = it }.use {
            PlayStoreStandIn.approveNextPurchase()
            compose.onNodeWithText("Continue").performClick()
            AppTestSupport.waitUntil { vipPay.isFinishing }
        }
        // then Settings > Buy Points > Buy Points
        lateinit var activity: PointsPayActivity
        scenario = ActivityScenario.launch(PointsPayActivity::class.java).onActivity { activity = it }
        // USD7.99 is the 500-point pack's price, the pack the balance check below counts.
        compose.onNodeWithText("USD7.99").assertExists()
        PlayStoreStandIn.approveNextPurchase()
        compose.onNodeWithText("Buy Points").performClick()
        AppTestSupport.waitUntil { activity.isFinishing }
        // Built directly with the application, not through a provider, so it loads the balance on
        // its own.
        val points = PointsViewModel(app)
        AppTestSupport.waitUntil { points.pointsData.value != null }
        // the monthly plan's 300 and the default pack's 500
        assertEquals(800, points.pointsData.value!!.balance)
    }
}
