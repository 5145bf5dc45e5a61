/*
 * Runs the email login screen against the test back end from start to end. A second device first
 * binds a fresh email to its own account through direct requests. This device then signs in
 * separately, so the two jwts differ. The screen must reject an empty email, clear its field and
 * reject a wrong code. With the right code, it must finish and take over the other account's jwt
 * and id.
 */
package com.elrevan.coloryz

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.R
import com.elrevan.googleplay.activity.EmailLoginActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class EmailLoginActivityTest {
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    /**
     * A getter, so each use reads the shared server, which is started on first access.
     */
    private val server get() = AppTestSupport.server

    /** Another device's request to the back end. */
    private fun post(path: String, form: String) = (URL(server.baseUrl + path).openConnection() as HttpURLConnection).run {
        doOutput = true
        outputStream.use { it.write(form.toByteArray()) }
        JsonParser.parseString(inputStream.reader().readText()).asJsonObject
    }

    @Test
    fun rejectsBadEmailAndWrongCodeThenRestoresTheAccountBoundToTheEmail() {
        val app = RuntimeEnvironment.getApplication() as App
        // A random address keeps the binding unique, since the server is shared across tests.
        val email = "user-${UUID.randomUUID()}@example.com"
        // the e-mail was bound on another device, to another account
        val other = post("/api/client/login/device", "device_id=${UUID.randomUUID()}")["data"].asJsonObject
        post("/api/client/email/code", "email=$email")
        post("/api/client/email/login", "email=$email&code=${server.emailCode(email)}&jwt=${other["jwt"].asString}")
        deviceSignIn(app)
        // This device must start with a different jwt, or matching the other jwt at the end would
        // prove nothing about the account switch.
        assertTrue(GooglePlayDataUtil.getJWT(app) != other["jwt"].asString)

        val intent = Intent(app, EmailLoginActivity::class.java).putExtra("isSetTcView", false)
        val page = Robolectric.buildActivity(EmailLoginActivity::class.java, intent).setup().get()
        fun view(id: Int) = page.findViewById<View>(id)!!
        val emailText = view(R.id.emailEditText) as EditText
        fun toastAfter(action: () -> Unit): String {
            // Reset first, so the wait sees this action's toast and not an older one.
            ShadowToast.reset()
            action()
            AppTestSupport.waitUntil { ShadowToast.getLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        // The isSetTcView false extra hides the terms view.
        assertEquals(View.GONE, view(R.id.tc_view).visibility)

        // The screen sends the empty email unchecked; the toast shows the message the back end
        // returns.
        assertEquals("Please enter a valid email address", toastAfter { view(R.id.sendCodeButton).performClick() })
        emailText.setText("not-an-email")
        // Typing shows the clear button, and clearing hides it again through the same text
        // listener.
        assertEquals(View.VISIBLE, view(R.id.email_login_delete_img).visibility)
        view(R.id.email_login_delete_img).performClick()
        assertEquals("", emailText.text.toString())
        assertEquals(View.GONE, view(R.id.email_login_delete_img).visibility)

        emailText.setText(email)
        assertEquals("The verification code has been sent", toastAfter { view(R.id.sendCodeButton).performClick() })
        (view(R.id.codeEditText) as EditText).setText("x")
        // A wrong code is toasted and the screen stays open.
        assertEquals("Wrong verification code", toastAfter { view(R.id.loginButton).performClick() })
        assertFalse(page.isFinishing)

        (view(R.id.codeEditText) as EditText).setText(server.emailCode(email))
        view(R.id.loginButton).performClick()
        // finish is posted from the network callback, so the test polls until the screen is
        // finishing.
        AppTestSupport.waitUntil { page.isFinishing }
        assertEquals(other["jwt"].asString, GooglePlayDataUtil.getJWT(app))
        assertEquals(other["id"].asString, GooglePlayDataUtil.getUserId(app))
    }
}
