/*
 * Runs MakeActivity's generation flow from end to end. With no points, the screen stops in the
 * insufficient state and sends the user to buy a pack. A new screen then starts in submit, the
 * too-small photo makes the task fail, and Try Again yields a new task that fails the same way.
 * The screen's MakeViewModel is read through the activity's own ViewModelProvider to wait on its
 * state and task id. startApp must run first so the account and in-app catalogue exist, and
 * buyPoints expects the intent the app itself built for the points screen.
 */
package com.elrevan.coloryz

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.android.billingclient.api.PlayStoreStandIn
import com.elrevan.coloryz.viewModel.MakeViewModel
import com.elrevan.googleplay.GooglePlayDataUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

private val app get() = RuntimeEnvironment.getApplication() as App

/** The app's start as a launcher opens it: signed in and the billing catalogue loaded. */
internal fun startApp() {
    // The scenario is not kept; only the sign-in and catalogue loading it sets off are waited on.
    ActivityScenario.launch(LoadingActivity::class.java)
    AppTestSupport.waitUntil {
        GooglePlayDataUtil.getJWT(app).isNotEmpty() &&
            !app.billingClientLifecycle.inappProductWithProductDetails.value.isNullOrEmpty()
    }
}

/** The next started activity of [cls] (earlier ones are passed over). */
internal fun started(cls: Class<*>): Intent =
    generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == cls.name }

/** Buys the preselected points pack on the points screen the app opened, with a test-approved purchase. */
internal fun ComposeTestRule.buyPoints(intent: Intent) {
    lateinit var pay: Activity
    // Launching with the app's own intent keeps the pack it chose; onActivity runs synchronously,
    // so pay is set before the next line.
    ActivityScenario.launch<PointsPayActivity>(intent).onActivity { pay = it }
    waitForText("Buy Points")
    PlayStoreStandIn.approveNextPurchase()
    onNodeWithText("Buy Points").performClick()
    // the points screen closes once the purchase is synced with the server
    AppTestSupport.waitUntil { pay.isFinishing }
}

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class MakeActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Each call launches a separate MakeActivity with the same name and template extras.
     */
    private fun make(): ActivityScenario<MakeActivity> = ActivityScenario.launch(
        Intent(app, MakeActivity::class.java).putExtra("name", "Fine lines").putExtra("templateId", 101))

    private fun ActivityScenario<MakeActivity>.vm(): MakeViewModel {
        lateinit var vm: MakeViewModel
        // A provider on the activity returns the instance held in that activity's ViewModelStore,
        // so the test reads the screen's own state rather than a fresh model.
        onActivity { vm = ViewModelProvider(it)[MakeViewModel::class.java] }
        return vm
    }

    @Test
    fun tooFewPointsOffersThemAndAFailedTaskIsRetried() {
        startApp()
        // 16x16: the renderer fails photos smaller than 32x32
        app.selectImageBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
        val first = make()
        AppTestSupport.waitUntil { first.vm().state == "insufficient" }
        // This tap starts PointsPayActivity; the first screen is closed before buying, and
        // started() then picks the points screen's intent out of those queued.
        compose.onNodeWithText("Buy Points").performClick()
        first.close()
        compose.buyPoints(started(PointsPayActivity::class.java))

        val second = make()
        // With the bought points the new screen is in submit straight away.
        assertEquals("submit", second.vm().state)
        compose.onNodeWithText("Back to Home").performClick()
        // Leaving while submitting only shows the submitting toast; toHome stays false.
        assertEquals(app.getString(R.string.Submitting_message), ShadowToast.getTextOfLatestToast())
        assertFalse(app.toHome)
        AppTestSupport.waitUntil { second.vm().state == "failed" }
        compose.onNodeWithText("Generation Failed").assertExists()
        val failedTask = second.vm().taskId

        // the retried task's progress starts over
        compose.mainClock.advanceTimeBy(60_000)
        compose.onNodeWithText("Try Again").performClick()
        compose.onNodeWithText("1%").assertExists()
        // A failed state alone does not end the wait; it also needs a non-empty taskId before the
        // ids are compared.
        AppTestSupport.waitUntil { second.vm().state == "failed" && second.vm().taskId != "" }
        assertNotEquals(failedTask, second.vm().taskId)
        // History sets toHistory and finishes MakeActivity, as the next two checks require.
        compose.onNodeWithText("History").performClick()
        assertTrue(app.toHistory)
        second.onActivity { assertTrue(it.isFinishing) }
    }
}
