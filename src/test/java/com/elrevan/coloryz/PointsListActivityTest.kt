/*
 * Checks PointsListActivity after a monthly plan purchase. The balance card and the purchase
 * record both show 300, and the free-points card offers 50 every 7 days with the date a week
 * ahead. The Spent and Earned tabs each reload their own records, and Buy Points opens
 * PointsPayActivity.
 */
package com.elrevan.coloryz

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PointsListActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<PointsListActivity>()

    @Test
    fun showsTheVipPointsAndItsRecordsAndEachTabReloadsItsKind() {
        val app = RuntimeEnvironment.getApplication() as App
        deviceSignIn(app)
        storePurchase(compose.activity, "coloryz_vip_month")
        // Resuming again reloads the list with the purchase made after the activity opened.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        compose.waitForText("Purchase: Monthly")
        compose.onAllNodesWithText("300").assertCountEquals(2) // balance card and the record
        compose.onNodeWithText("Free points every 7 days").assertExists()
        compose.onNodeWithText("+50 points").assertExists()
        // 7 × 86,400,000 ms is one week, so the expected date is today plus seven days in
        // yyyy-MM-dd.
        compose.onNodeWithText(SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 7 * 86_400_000L))).assertExists()

        compose.onNodeWithText("Spent").performClick()
        // Nothing was spent, so the Spent tab is empty.
        compose.waitForText("No points records yet")
        compose.onNodeWithText("Earned").performClick()
        compose.waitForText("Purchase: Monthly")

        compose.onNodeWithText("Buy Points").performClick()
        assertEquals(PointsPayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
