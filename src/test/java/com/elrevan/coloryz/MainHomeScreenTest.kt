/*
 * Checks the Home tab's content from the test server. The content leads to PayActivity,
 * GenerateActivity, the template list and the template page. Intents recorded while MainActivity
 * is open are launched afterwards to test the list and page screens on their own. A second test
 * points the app at a closed local port and expects the error text and no categories.
 */
package com.elrevan.coloryz

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainHomeScreenTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * Taps the first match, since the same text may appear more than once, and returns the next
     * intent the application started.
     */
    private fun click(text: String): Intent {
        compose.onAllNodesWithText(text).onFirst().performClick()
        return shadowOf(app).nextStartedActivity
    }

    private fun Intent.screen() = component!!.className

    @Test
    fun serverCategoriesLeadThroughMoreAndATemplateOnToGenerate() {
        val main = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Popular")
        compose.onNodeWithText("Comic").assertExists()
        compose.onNodeWithText(app.getString(R.string.request_error)).assertDoesNotExist()
        val pay = click("PRO")
        assertEquals(PayActivity::class.java.name, pay.screen())
        // The default is true, so false means the home screen set isGuide to false.
        assertFalse(pay.getBooleanExtra("isGuide", true))
        assertEquals(GenerateActivity::class.java.name, click("AI Coloring Page").screen())
        val list = click("More")
        // Both intents are saved and launched after the main screen is closed.
        val page = click("Cartoon")
        main.close()

        ActivityScenario.launch<TemplateListActivity>(list).use {
            compose.onNodeWithText("Popular").assertExists()
            compose.onNodeWithText("Fine lines").assertExists()
            val tapped = click("Mandala")
            assertEquals(TemplateListPageActivity::class.java.name, tapped.screen())
            // Mandala is the category at position 2 in the list.
            assertEquals(2, tapped.getIntExtra("position", -1))
        }
        ActivityScenario.launch<TemplateListPageActivity>(page).use {
            val generate = click("Try")
            assertEquals(GenerateActivity::class.java.name, generate.screen())
            // Try on the page opens generate with template 201.
            assertEquals(201, generate.getIntExtra("templateId", 0))
        }
    }

    @Test
    fun anUnreachableServerLeavesNoCategoriesAndShowsTheErrorText() {
        // Binds a free port and closes it at once, so connections to it are refused.
        val port = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { it.localPort } // closed: refused
        System.setProperty("app.server", "http://127.0.0.1:$port")
        ActivityScenario.launch(MainActivity::class.java)
        // A fixed wait gives the refused request time to fail before the screen is checked.
        Thread.sleep(300) // the refused request has failed by now
        compose.waitForIdle()
        compose.onNodeWithText(app.getString(R.string.request_error)).assertExists()
        // Without categories the More link is absent too.
        compose.onNodeWithText("More").assertDoesNotExist()
    }
}
