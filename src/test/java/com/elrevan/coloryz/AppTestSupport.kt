package com.elrevan.coloryz

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.AndroidUiDispatcher
import backend.BackendServer
import com.android.billingclient.api.PlayStoreStandIn
import com.elrevan.googleplay.BillingClientLifecycle
import com.elrevan.googleplay.GoogleLoginUtil
import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/**
 * Test support: the back end stand-in on this machine (the app is pointed at it through the
 * app.server property), the app's process-wide singletons made anew for every test as in a
 * new process, and waits that let the main looper and the network threads run.
 */
object AppTestSupport {
    /**
     * Started once per JVM on first use and shared by every test.
     */
    val server: BackendServer by lazy { BackendServer.start() }

    /** Put it first in the rule order, before an activity rule launches anything. */
    class Backend : ExternalResource() {
        override fun before() {
            // state written off the main thread after the last test ended is still pending
            Snapshot.sendApplyNotifications()
            // compose's main dispatcher lives as long as the JVM: a dispatch it posted after the
            // last test ended went with that test's looper queue, so post it again
            val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            // Private compose fields are reached by reflection. A renamed field throws
            // NoSuchFieldException here.
            fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
            (field("handler").get(dispatcher) as Handler).post(field("dispatchCallback").get(dispatcher) as Runnable)
            System.setProperty("app.server", server.baseUrl)
            for (singleton in listOf(BillingClientLifecycle::class.java, GoogleLoginUtil::class.java)) {
                // Clearing the static instance makes the next getInstance build with this test's
                // Application.
                singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            }
            // androidx keeps the first Application it is given for every AndroidViewModel it makes
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            PlayStoreStandIn.reset()
        }
    }

    /** Runs the main looper until [condition] holds; fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // The timeout is wall-clock time. idleFor only advances the looper's clock, and the
            // sleep gives the network threads real time.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }
}
