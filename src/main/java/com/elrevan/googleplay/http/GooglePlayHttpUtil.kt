/*
 * Sends GET and form POST requests through one shared OkHttpClient and reports each answer
 * asynchronously. Each public method builds a Request from the resolved URL and hands it to
 * enqueue. enqueue reads the whole body, passes it on for a 2xx status, and turns any other status
 * or an I/O failure into an error callback. get and post report errors as text, getV2 as a number.
 * PrivacyActivity also uses resolve to point page loads at the app.server host.
 */
package com.elrevan.googleplay.http

import com.elrevan.googleplay.LogUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * One shared OkHttpClient, asynchronous calls, callbacks on OkHttp's thread.
 * Every URL goes through [resolve] first.
 */
class GooglePlayHttpUtil private constructor() {

    val client = OkHttpClient()

    fun get(url: String, listener: OnHttpCallBackListener) {
        // The error lambda drops the status, so these listeners see only text such as "HTTP 500"
        // or the IOException's description.
        enqueue(Request.Builder().url(resolve(url)).build(), listener::onComplete) { _, error ->
            listener.onError(error)
        }
    }

    fun getV2(url: String, listener: OnHttpCallBackListener2) {
        enqueue(Request.Builder().url(resolve(url)).build(), listener::onComplete) { code, _ ->
            listener.onError(code)
        }
    }

    /**
     * 表单提交
     */
    fun post(url: String, params: HashMap<String, String>, listener: OnHttpCallBackListener) {
        // FormBody URL-encodes each key and value, so an email containing + or @ arrives intact.
        // Fields are added in the map's iteration order.
        val body = FormBody.Builder().apply { params.forEach { (key, value) -> add(key, value) } }.build()
        enqueue(Request.Builder().url(resolve(url)).post(body).build(), listener::onComplete) { _, error ->
            listener.onError(error)
        }
    }

    /**
     * onError gets the HTTP status and a description, or -1 when the request itself failed.
     */
    private fun enqueue(request: Request, onComplete: (String) -> Unit, onError: (Int, String) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtil.e(TAG, "${request.url.encodedPath}: $e")
                onError(-1, e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    // use closes the response whether or not reading succeeds. The body is read in
                    // full before the status is checked, so error answers are drained too.
                    response.use { it.body!!.string() }
                } catch (e: IOException) {
                    // A read failure goes the same way as a network error, with code -1. The
                    // return stops a second callback from firing.
                    return onFailure(call, e)
                }
                if (response.isSuccessful) {
                    onComplete(body)
                } else {
                    LogUtil.e(TAG, "${request.url.encodedPath}: HTTP ${response.code}")
                    onError(response.code, "HTTP ${response.code}")
                }
            }
        })
    }

    companion object {
        private const val TAG = "GooglePlayHttpUtil"

        /**
         * Created once with the companion, so getInstance always returns the same object, client
         * and connection pool.
         */
        private val instance = GooglePlayHttpUtil()

        fun getInstance(): GooglePlayHttpUtil = instance

        /**
         * With the system property "app.server" set (e.g. http://127.0.0.1:8765), the url's
         * scheme://host[:port] is replaced by it; otherwise the url is returned unchanged.
         */
        fun resolve(url: String): String {
            val server = System.getProperty("app.server")
            if (server.isNullOrEmpty()) {
                return url
            }
            return url.replaceFirst(Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*"), server.trimEnd('/'))
        }
    }
}
