/*
 * Drives MainActivity's settings tab against the test back end. Before any purchase, it checks the
 * account id, the version name and the rows that open the plans, terms, login and Play
 * subscription pages. After a monthly plan is bought, it checks the PRO card, its 300 points, its
 * expiry date and the rows that change. The top-level helpers deviceSignIn, storePurchase and
 * waitForText are shared with the other tests of this package. Each step that changes account
 * state is followed by a resume so the tab shows it.
 */
package com.elrevan.coloryz

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.PlayStoreStandIn
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.activity.EmailLoginActivity
import com.elrevan.googleplay.activity.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

/** Signs the device in with the account server, as the start does. */
internal fun deviceSignIn(app: App) {
    // login() returning does not mean the id is stored yet, so the wait below is what makes the
    // sign-in complete.
    app.googleLoginUtil.login()
    // The login saves the jwt first and the user id after it.
    AppTestSupport.waitUntil { GooglePlayDataUtil.getUserId(app).isNotEmpty() }
}

/** Buys [product], a plan or a points pack, through the app's billing client (the purchase approved by the test) and waits for the app's sync. */
internal fun storePurchase(activity: Activity, product: String) {
    val billing = (activity.application as App).billingClientLifecycle
    billing.startConnection()
    // Searches both the subscription and the in-app lists, so one helper serves plans and point
    // packs; orEmpty covers a list that has not loaded yet.
    fun details() = (billing.subProductWithProductDetails.value.orEmpty() + billing.inappProductWithProductDetails.value.orEmpty())
        .firstOrNull { it.productId == product }
    AppTestSupport.waitUntil { details() != null }
    var synced = false
    // LiveData hands a new observer its current value as soon as it is registered, so synced can
    // turn true at once; resetting it on the next line leaves only an emission after the purchase
    // to end the wait.
    billing.checkVipEvent.observeForever { synced = true }
    synced = false
    // Without this approval the tests see the flow end as "User canceled the purchase", and no
    // sync follows.
    PlayStoreStandIn.approveNextPurchase()
    billing.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(
        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details()!!).build())).build(), 1, "test")
    AppTestSupport.waitUntil { synced }
}

/**
 * Waits up to 10 seconds for at least one node with exactly this text and throws on timeout;
 * onAllNodesWithText is used because a text shown twice would make onNodeWithText fail.
 */
internal fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

@RunWith(RobolectricTestRunner::class)
class MainMineScreenTest {
    /**
     * Order 0 makes the back-end rule the outer one, so the server runs before the compose rule
     * launches MainActivity and until after it is closed.
     */
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * Dropping to STARTED pauses the activity and returning to RESUMED runs its resume again, so
     * the screen picks up a sign-in or purchase made after it was shown.
     */
    private fun resume() = compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)

    /**
     * Scrolls the row into view before clicking, then takes the oldest unread started intent from
     * Robolectric's queue, removing it; that is null if the click started nothing, which the
     * callers' !! turns into a failure.
     */
    private fun click(text: String): Intent {
        compose.onNodeWithText(text).performScrollTo().performClick()
        compose.waitForIdle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun mineTabShowsUpsellRowsAndAfterAPurchaseTheVipCard() {
        compose.onNodeWithText(app.getString(R.string.tab_setting)).performClick()
        // The tab is opened while signed out; the sign-in and resume after it reload the tab so it
        // shows the account's id.
        deviceSignIn(app)
        resume()
        compose.waitForText("ID:" + GooglePlayDataUtil.getUserId(app))
        compose.onNodeWithText(BuildConfig.VERSION_NAME).assertExists()

        assertEquals(PayActivity::class.java.name, click("Upgrade Now").component!!.className)
        val terms = click("Terms of Use")
        assertEquals(PrivacyActivity::class.java.name, terms.component!!.className)
        // Type 1 is the terms page, as PrivacyActivityTest confirms by its title.
        assertEquals(1, terms.getIntExtra("xy_type", 0))
        val login = click("Log In to Restore History")
        assertEquals(EmailLoginActivity::class.java.name, login.component!!.className)
        // With a default of true, a missing extra would fail this check, so the row must pass
        // false explicitly.
        assertFalse(login.getBooleanExtra("isSetTcView", true))
        // Without a plan the link is the general subscriptions page; after the purchase below it
        // names the product.
        assertEquals("https://play.google.com/store/account/subscriptions", click("Subscription Management").dataString)

        storePurchase(compose.activity, "coloryz_vip_month")
        resume()
        // 300 is the points balance the monthly plan grants.
        compose.waitForText("300")
        compose.onNodeWithText("PRO Member").assertExists()
        // The expected text is the stored expiry millis formatted as yyyy-MM-dd in the default
        // time zone.
        val expiry = SimpleDateFormat("yyyy-MM-dd").format(Date(GooglePlayDataUtil.getVipExpireDate(app)))
        compose.onNodeWithText("Expires on $expiry").assertExists()
        assertTrue(click("Subscription Management").dataString!!.contains("product=coloryz_vip_month"))
        assertEquals(PointsListActivity::class.java.name, click("Buy Points").component!!.className)
    }
}
