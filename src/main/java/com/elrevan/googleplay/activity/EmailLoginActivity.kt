/*
 * Screen that binds an email to an account on the back end in two steps. sendCode posts the
 * trimmed email and soft name. login posts email, code, the saved jwt and a device id, then stores
 * the returned jwt and user id and finishes. Both go through request, which parses the answer into
 * a UserBean on OkHttp's thread and switches to the main thread before touching views or toasting.
 * Nothing enforces the order: login can be pressed before any code was sent, and the answer's
 * message is then toasted.
 */
package com.elrevan.googleplay.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import com.app.statistics.AppStatistics
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.GooglePlayGsonUtils
import com.elrevan.googleplay.GooglePlayUtil
import com.elrevan.googleplay.R
import com.elrevan.googleplay.bean.UserBean
import com.elrevan.googleplay.http.GooglePlayHttpUtil
import com.elrevan.googleplay.http.OnHttpCallBackListener

/**
 * Send Code mails a code to the email; Log In with it restores the account bound to
 * the email (its jwt and user id are saved) and closes. Extra "isSetTcView" false hides the
 * privacy line.
 */
class EmailLoginActivity : AppCompatActivity() {

    private lateinit var emailEditText: EditText
    private lateinit var codeEditText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gg_activity_email_login)
        // The !! makes a layout that lacks one of these ids fail at once in onCreate rather than
        // on the first click.
        emailEditText = findViewById<EditText>(R.id.emailEditText)!!
        codeEditText = findViewById<EditText>(R.id.codeEditText)!!
        val deleteImg = findViewById<View>(R.id.email_login_delete_img)!!
        // Starts hidden because the field starts empty. The listener reacts only to later edits,
        // including setText("") from the clear button, which hides it again.
        deleteImg.visibility = View.GONE
        // 有输入时显示清除按钮
        emailEditText.doAfterTextChanged {
            deleteImg.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        deleteImg.setOnClickListener { emailEditText.setText("") }
        findViewById<View>(R.id.back_btn)!!.setOnClickListener { finish() }
        // The extra defaults to true, so only an explicit false hides the terms view.
        if (!intent.getBooleanExtra("isSetTcView", true)) {
            findViewById<View>(R.id.tc_view)!!.visibility = View.GONE
        }
        findViewById<View>(R.id.email_activity_bottom_policy)!!.setOnClickListener {
            startActivity(Intent(this, PrivacyActivity::class.java).putExtra("xy_type", 2))
        }
        findViewById<View>(R.id.sendCodeButton)!!.setOnClickListener { sendCode() }
        findViewById<View>(R.id.loginButton)!!.setOnClickListener { login() }
    }

    private fun sendCode() {
        val params = HashMap<String, String>()
        params["email"] = emailEditText.text.toString().trim()
        params["soft"] = GooglePlayUtil.getSoftName(this)
        request("https://billing.example/api/client/email/code", params) {
            // it.code is the code field of the JSON body, not the HTTP status. A non-2xx HTTP
            // answer never gets here; onError toasts it instead.
            toast(if (it.code == 200) getString(R.string.email_login_code_sent) else it.message)
        }
    }

    private fun login() {
        val params = HashMap<String, String>()
        params["email"] = emailEditText.text.toString().trim()
        params["code"] = codeEditText.text.toString().trim()
        params["soft"] = GooglePlayUtil.getSoftName(this)
        // The answer's jwt and id later overwrite the saved ones, so after login the device uses
        // whatever account the answer names.
        params["jwt"] = GooglePlayDataUtil.getJWT(this)
        params["device_id"] = AppStatistics.getMac(this)
        request("https://billing.example/api/client/email/login", params) {
            val data = it.data
            // Both a 200 code and non-null data are required. A 200 without data falls to the
            // toast branch with its message.
            if (it.code == 200 && data != null) {
                GooglePlayDataUtil.saveJWT(this, data.jwt)
                GooglePlayDataUtil.saveUserId(this, data.id.toString())
                finish()
            } else {
                toast(it.message)
            }
        }
    }

    /**
     * Posts the form and hands the parsed answer to onAnswer on the main thread; a failed
     * request or an unreadable answer is toasted.
     */
    private fun request(url: String, params: HashMap<String, String>, onAnswer: (UserBean) -> Unit) {
        GooglePlayHttpUtil.getInstance().post(url, params, object : OnHttpCallBackListener {
            override fun onComplete(json: String) {
                // A parse failure becomes null instead of an exception on OkHttp's thread, and the
                // raw body is then toasted as is.
                val bean = runCatching { GooglePlayGsonUtils.fromJson(json, UserBean::class.java) }.getOrNull()
                // Callbacks arrive on OkHttp's thread, so the view work in onAnswer, finish and
                // every toast are posted to the main thread.
                runOnUiThread { if (bean != null) onAnswer(bean) else toast(json) }
            }

            override fun onError(error: String) {
                runOnUiThread { toast(error) }
            }
        })
    }

    private fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
