/*
 * Drives the retention offer screen the way the guide's pay screen opens it. open launches the pay
 * screen with isGuide, presses back and builds the offer from the intent that was started. It
 * moves the pay screen through the lifecycle states the system would. The tests check the delayed
 * reveal, the countdown and the texts of the guide's retention plan, and that continuing shows a
 * dialog until the store's cancel answer. They also check restore, the terms and privacy pages and
 * close. After close, the pay screen resumes, finishes and starts Main.
 */
package com.elrevan.coloryz

import android.content.Intent
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DetainDialogActivityTest {
    /**
     * Order 0 resets the back end and the singletons before the compose rule at order 1 sets up.
     */
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private lateinit var pay: ActivityScenario<PayActivity>
    private lateinit var payScreen: PayActivity

    /**
     * The offer as the guide's pay screen opens it on close. That screen is paused while the offer
     * starts, and stopped once an opaque offer covers it, as the system leaves it.
     */
    private fun open(): DetainDialogActivity {
        val app = connectStore()
        pay = ActivityScenario.launch<PayActivity>(Intent(app, PayActivity::class.java).putExtra("isGuide", true))
            .onActivity { payScreen = it }
        // On the guide's pay screen, back opens the offer instead of closing, so the next started
        // intent must be the offer.
        payScreen.onBackPressedDispatcher.onBackPressed()
        val offer = nextStarted()!!
        assertEquals(DetainDialogActivity::class.java.name, offer.component?.className)
        // STARTED stands for paused: visible but no longer in front while the offer starts.
        pay.moveToState(Lifecycle.State.STARTED)
        val activity = Robolectric.buildActivity(DetainDialogActivity::class.java, offer).setup().get()
        val translucent = activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent))
        // Only an opaque offer theme hides the pay screen, so only then is it stopped (CREATED); a
        // translucent theme leaves it paused.
        if (!translucent.getBoolean(0, false)) pay.moveToState(Lifecycle.State.CREATED)
        assertFalse(payScreen.isFinishing)
        return activity
    }

    @After
    fun close() = pay.close()

    @Test
    fun offerRevealsWithItsCountdownAndTextsAndContinueBuysUnpaid() {
        val v = open().viewBinding
        assertEquals(View.GONE, v.bg.visibility)
        // The background stays hidden until about two seconds of main-looper time have passed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, v.bg.visibility)
        assertEquals(View.GONE, v.lottieView.visibility)
        // Between 590 and 599 seconds remain, which fits a ten-minute countdown that has run at
        // least one and at most ten seconds.
        assertTrue(v.countDown.remainTime in 590_000L..599_000L)
        // the guide's retention plan (id 11): 29.99 instead of 49.99, no trial offer
        assertEquals("40", v.ratio.text)
        assertEquals("Yearly offer", v.name.text)
        assertEquals("Claim offer", v.continueBtn.text)
        assertEquals("Only USD 29.99 for a whole year", v.payInfo.text)
        assertEquals("Renews at USD 29.99 per year, cancel anytime", v.yj.text)
        v.continueBtn.performClick()
        // The dialog stays up while the purchase runs and is dismissed once the store answers with
        // a cancel.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "User canceled the purchase" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun restoreTermsPrivacyAndClose() {
        val activity = open()
        val v = activity.viewBinding
        v.restoreBtn.performClick()
        AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "No purchases found to restore." }
        // Terms of use must start the page with type 1 and privacy with type 2, matching
        // PrivacyActivity's switch.
        for ((button, type) in listOf(v.useBtn to 1, v.ppBtn to 2)) {
            button.performClick()
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(PrivacyActivity::class.java.name, page.component?.className)
            assertEquals(type, page.getIntExtra("xy_type", 0))
        }
        v.closeBtn.performClick()
        assertTrue(activity.isFinishing)
        // the pay screen comes back and closes too, going on to Main from the guide
        pay.moveToState(Lifecycle.State.RESUMED)
        AppTestSupport.waitUntil { payScreen.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
    }
}
