/*
 * Stand-in for the Android host (launcher + system) used by the README's start command: the app
 * runs without a device or emulator, with Robolectric as the host. It starts the back end stand-in,
 * points the app at it (system property app.server), launches LoadingActivity with App as a
 * launcher would, then follows the activities the app itself starts. For every screen reached it
 * prints the activity name and writes a PNG of the window under target/screens/.
 */
package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import backend.BackendServer
import com.elrevan.coloryz.LoadingActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
class AppTour {

    @Test
    fun tour() {
        val server = BackendServer.start()
        System.setProperty("app.server", server.baseUrl)
        val out = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }
        var intent: android.content.Intent? = null
        var activityClass: Class<out Activity> = LoadingActivity::class.java
        for (step in 1..8) {
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            settle(3000)
            println("screen $step: ${activityClass.simpleName}")
            shot(activity, File(out, "$step-${activityClass.simpleName}.png"))
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
        }
        server.stop()
    }

    /** Lets the main looper and the app's network threads run for about [millis] ms. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun shot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(AppTour::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
