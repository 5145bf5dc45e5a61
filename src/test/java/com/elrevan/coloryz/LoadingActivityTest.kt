package com.elrevan.coloryz

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.elrevan.coloryz.viewModel.LoadingViewModel
import com.elrevan.googleplay.GooglePlayDataUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class LoadingActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app get() = RuntimeEnvironment.getApplication() as App

    /** Starts the app as a launcher does; returns the screen the loading screen goes on to. */
    private fun start(timeoutMs: Long = 10_000): Intent {
        // Earlier starts are cleared so that only this start's next screen is returned.
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(LoadingActivity::class.java).setup()
        var next: Intent? = null
        AppTestSupport.waitUntil(timeoutMs) {
            // Without advancing the compose clock, the progress would never finish.
            compose.mainClock.advanceTimeBy(20) // the progress runs on the compose clock
            shadowOf(app).nextStartedActivity?.also { next = it } != null
        }
        return next!!
    }

    private fun Intent.screen() = component!!.className

    @Test
    fun firstRunGoesToTheGuideThenToPayAndAVipToMain() {
        // The event is captured before the start so its later value can be checked.
        val login = app.googleLoginUtil.checkLoginEvent
        assertEquals(GuideActivity::class.java.name, start().screen())
        // the start signed this device in: jwt and user id saved, checkLoginEvent posted
        AppTestSupport.waitUntil { login.value == true }
        assertTrue(GooglePlayDataUtil.getJWT(app).isNotEmpty() && GooglePlayDataUtil.getUserId(app).isNotEmpty())

        // After the guide has been shown once, the next start goes to pay with isGuide instead.
        Robolectric.buildActivity(GuideActivity::class.java).setup().pause().stop().destroy()
        val pay = start()
        assertEquals(PayActivity::class.java.name, pay.screen())
        assertTrue(pay.getBooleanExtra("isGuide", false))

        storePurchase(Robolectric.setupActivity(Activity::class.java), "coloryz_vip_month")
        // the VIP lives on the server: with the local expiry lost, reLoadData restores it
        GooglePlayDataUtil.saveVipExpireDate(app, 0)
        // A zero local expiry leaves the device non-VIP until reLoadData brings the server's VIP
        // back.
        LoadingViewModel(app).reLoadData()
        AppTestSupport.waitUntil { GooglePlayDataUtil.isVip(app) }
        assertEquals(MainActivity::class.java.name, start().screen())
    }

    @Test
    fun progressMovesOnWhileTheServerHangsAndTheFailedConfigPostsRequestError() {
        // Port 0 takes any free port. The backlog accepts connections, but nothing reads them.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use {
            // accepts connections (backlog) but never answers
            System.setProperty("app.server", "http://127.0.0.1:${it.localPort}")
            // The progress finishes on its own within 6 s, even though the server never answers.
            assertEquals(GuideActivity::class.java.name, start(timeoutMs = 6_000).screen())
        }
        // closed: the pending config request fails
        AppTestSupport.waitUntil { app.billingClientLifecycle.requestError.value?.requestMethod == "getConfig" }
    }
}
