/*
 * Shows one web page under a title bar. Types 1 and 2 take title and address from fixed string
 * resources; any other type takes them from extras. The address is passed through
 * GooglePlayHttpUtil.resolve, so a set app.server property replaces its scheme and host. A
 * progress bar is shown from the start to the end of each page load.
 */
package com.elrevan.googleplay.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.googleplay.R
import com.elrevan.googleplay.http.GooglePlayHttpUtil

/**
 * Extra "xy_type" 1 = terms of use, 2 = privacy policy; any other type shows the
 * extras "title" and "url" (points terms, passed by the app's XYActivity).
 */
class PrivacyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gg_activity_privacy)
        // With no extras at all the type is null and falls to else. A missing title or url extra
        // becomes an empty string, so loadUrl never receives null.
        val (title, url) = when (intent.extras?.getInt("xy_type")) {
            1 -> getString(R.string.terms_of_use) to getString(R.string.terms_of_use_url)
            2 -> getString(R.string.privacy_policy) to getString(R.string.privacy_policy_url)
            else -> intent.getStringExtra("title").orEmpty() to intent.getStringExtra("url").orEmpty()
        }
        findViewById<TextView>(R.id.title)!!.text = title
        findViewById<View>(R.id.backBtn)!!.setOnClickListener { finish() }
        val progressBar = findViewById<ProgressBar>(R.id.progressBar1)!!
        val webView = findViewById<WebView>(R.id.webView)!!
        // 加载中显示进度条
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // The bar hides again on every finished load, so it shows only while some page is
                // loading.
                progressBar.visibility = View.GONE
            }
        }
        webView.loadUrl(GooglePlayHttpUtil.resolve(url))
    }
}
