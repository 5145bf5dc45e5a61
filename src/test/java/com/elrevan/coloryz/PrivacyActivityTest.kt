/*
 * Opens the terms page for each of the three types through XYActivity.launchActivity. For each
 * page it checks the title, the test-server URL its WebView was given, that the page served there
 * has an h1, and that the back button finishes it.
 */
package com.elrevan.coloryz

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.elrevan.googleplay.activity.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    @Test
    fun eachTermsTypeShowsItsTitleAndTheStandInsPageAndBackCloses() {
        // A plain activity started and resumed by setup(), used only to launch from and to read
        // the started intent.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        for ((type, title, path) in listOf(Triple(1, "Terms of Use", "/terms.html"),
                Triple(2, "Privacy Policy", "/privacy.html"), Triple(3, "Points Terms", "/points.html"))) {
            XYActivity.launchActivity(host, type)
            val page = Robolectric.buildActivity(PrivacyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            assertEquals(title, page.findViewById<TextView>(com.elrevan.googleplay.R.id.title)!!.text.toString())
            // Robolectric's WebView loads nothing; its shadow records the last URL requested.
            val url = shadowOf(page.findViewById<WebView>(com.elrevan.googleplay.R.id.webView)!!).lastLoadedUrl
            assertEquals(AppTestSupport.server.baseUrl + path, url)
            // Reads the page from the test server itself to check that content is served there.
            assertTrue(URL(url).readText().contains("<h1>"))
            page.findViewById<android.view.View>(com.elrevan.googleplay.R.id.backBtn)!!.performClick()
            assertTrue(page.isFinishing)
        }
    }
}
