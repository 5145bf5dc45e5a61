/*
 * Signs the device in with the account server and stores the session it returns. login posts the
 * device id, soft name and channel. A code-200 answer with a non-empty jwt saves the jwt and user
 * id through GooglePlayDataUtil before posting to checkLoginEvent. Any other answer or network
 * error is only logged. One instance exists per process, built on the application context.
 */
package com.elrevan.googleplay

import android.content.Context
import com.app.statistics.AppStatistics
import com.elrevan.googleplay.bean.UserBean
import com.elrevan.googleplay.http.GooglePlayHttpUtil
import com.elrevan.googleplay.http.OnHttpCallBackListener

/**
 * No Google sign-in SDK is used; the device signs in with the account server
 * (device_id, soft, channel), and the jwt and user id it returns are saved.
 * checkLoginEvent posts true after a successful login only.
 */
class GoogleLoginUtil private constructor(private val context: Context) {

    val checkLoginEvent = SingleLiveEvent<Boolean>()

    fun login() {
        val params = HashMap<String, String>()
        params["device_id"] = AppStatistics.getMac(context)
        params["soft"] = GooglePlayUtil.getSoftName(context)
        params["channel"] = GooglePlayUtil.getChannel(context)
        GooglePlayHttpUtil.getInstance().post("https://billing.example/api/client/login/device", params,
            object : OnHttpCallBackListener {
                override fun onComplete(json: String) {
                    // JSON that fails to parse becomes null here instead of throwing, and is
                    // logged below like any rejected answer.
                    val bean = runCatching { GooglePlayGsonUtils.fromJson(json, UserBean::class.java) }.getOrNull()
                    val data = bean?.data
                    // The jwt and user id are saved before the event is posted, so observers of
                    // checkLoginEvent can already read them.
                    if (bean != null && bean.code == 200 && data != null && data.jwt.isNotEmpty()) {
                        GooglePlayDataUtil.saveJWT(context, data.jwt)
                        GooglePlayDataUtil.saveUserId(context, data.id.toString())
                        checkLoginEvent.postValue(true)
                    } else {
                        LogUtil.e(TAG, "login: $json")
                    }
                }

                override fun onError(error: String) {
                    LogUtil.e(TAG, "login: $error")
                }
            })
    }

    companion object {
        private const val TAG = "GoogleLoginUtil"

        @Volatile
        private var instance: GoogleLoginUtil? = null

        /**
         * Double-checked locking: the volatile field lets later calls skip the lock. The
         * application context is stored, so the singleton holds no Activity.
         */
        fun getInstance(context: Context): GoogleLoginUtil = instance ?: synchronized(this) {
            instance ?: GoogleLoginUtil(context.applicationContext).also { instance = it }
        }
    }
}
