package com.elrevan.coloryz

import android.content.Intent
import android.view.View
import com.elrevan.googleplay.activity.DetainDialogActivity
import com.elrevan.googleplay.activity.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    private fun open(): DetainDialogActivity {
        val app = connectStore()
        val intent = Intent(app, DetainDialogActivity::class.java).putExtra("isGuide", true)
        return Robolectric.buildActivity(DetainDialogActivity::class.java, intent).setup().get()
    }

    @Test
    fun offerRevealsWithItsCountdownAndTextsAndContinueBuysUnpaid() {
        val v = open().viewBinding
        assertEquals(View.GONE, v.bg.visibility)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, v.bg.visibility)
        assertEquals(View.GONE, v.lottieView.visibility)
        assertTrue(v.countDown.remainTime in 590_000L..599_000L)
        // the guide's retention plan (id 11): 29.99 instead of 49.99, no trial offer
        assertEquals("40", v.ratio.text)
        assertEquals("Yearly offer", v.name.text)
        assertEquals("Claim offer", v.continueBtn.text)
        assertEquals("Only USD 29.99 for a whole year", v.payInfo.text)
        assertEquals("Renews at USD 29.99 per year, cancel anytime", v.yj.text)
        v.continueBtn.performClick()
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
        for ((button, type) in listOf(v.useBtn to 1, v.ppBtn to 2)) {
            button.performClick()
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(PrivacyActivity::class.java.name, page.component?.className)
            assertEquals(type, page.getIntExtra("xy_type", 0))
        }
        v.closeBtn.performClick()
        assertTrue(activity.isFinishing)
    }
}
