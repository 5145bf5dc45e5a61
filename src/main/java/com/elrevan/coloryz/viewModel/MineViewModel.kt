package com.elrevan.coloryz.viewModel

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.elrevan.coloryz.bean.PointsListBean
import com.elrevan.coloryz.utils.StorageUtils
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.GooglePlayGsonUtils
import com.elrevan.googleplay.GooglePlayUtil
import com.elrevan.googleplay.bean.UserBean
import com.elrevan.googleplay.http.GooglePlayHttpUtil
import com.elrevan.googleplay.http.OnHttpCallBackListener
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

/**
 * Account screen state, filled from local storage first and then from the server.
 */
class MineViewModel(private val application: Application) : AndroidViewModel(application) {

    var isVip by mutableStateOf(false)
        private set

    var userId by mutableStateOf("")
        private set

    /**
     * 积分余额
     */
    var balance by mutableIntStateOf(0)
        private set

    /**
     * VIP 到期日期 (yyyy-MM-dd)，非 VIP 时为 null
     */
    var vipExpireDate by mutableStateOf<String?>(null)
        private set

    init {
        // Reads stored values only; the server is asked in refreshUserInfo.
        readLocal()
    }

    /**
     * Shows the stored values at once, then asks the server for the VIP state and the points
     * balance; each answer is saved locally and shown. Nothing is requested without a jwt.
     */
    fun refreshUserInfo() {
        readLocal()
        if (GooglePlayDataUtil.getJWT(application).isEmpty()) return
        // The VIP reply saves several values, so all of them are read back from storage.
        requestVipInfo(application) { readLocal() }
        // The two requests run independently, and either may finish first.
        requestBalance(application) { balance = it }
    }

    private fun readLocal() {
        isVip = GooglePlayDataUtil.isVip(application)
        userId = GooglePlayDataUtil.getUserId(application)
        balance = StorageUtils.getPoints(application)
        // The expiry is formatted in the device's default time zone.
        vipExpireDate = if (isVip) {
            SimpleDateFormat("yyyy-MM-dd").format(Date(GooglePlayDataUtil.getVipExpireDate(application)))
        } else null
    }
}

/**
 * VIP info (GET vip/info): saves the user id and jwt, and the VIP expiry when it is in the future,
 * then calls onDone. Shared by MineViewModel and LoadingViewModel.
 */
internal fun requestVipInfo(context: Context, onDone: () -> Unit) {
    val jwt = GooglePlayDataUtil.getJWT(context)
    val soft = GooglePlayUtil.getSoftName(context)
    val url = "https://billing.example/api/client/vip/info?jwt=$jwt&soft=$soft"
    GooglePlayHttpUtil.getInstance().get(url, object : OnHttpCallBackListener {
        override fun onComplete(json: String) {
            val bean = GooglePlayGsonUtils.fromJson(json, UserBean::class.java)
            val data = bean?.data
            // A reply without code 200 or without data saves nothing and does not call onDone.
            if (bean != null && bean.code == 200 && data != null) {
                data.vip?.let {
                    // expiry_time is "yyyy-MM-dd HH:mm:ss" in the device's time zone.
                    val expiry = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(it.expiry_time)
                    // A past expiry is not saved, and the stored value is left as it was.
                    if (expiry != null && expiry.time > System.currentTimeMillis()) {
                        GooglePlayDataUtil.saveVipExpireDate(context, expiry.time)
                    }
                }
                // An empty jwt in the reply keeps the stored one.
                if (data.jwt.isNotEmpty()) {
                    GooglePlayDataUtil.saveJWT(context, data.jwt)
                }
                GooglePlayDataUtil.saveUserId(context, data.id.toString())
                onDone()
            }
        }

        // Errors are dropped; onDone runs only after a good reply.
        override fun onError(error: String) {
        }
    })
}

/**
 * Points balance (POST points/list, all records): saved through StorageUtils, then handed to
 * onBalance. Shared by MineViewModel and GenerateViewModel.
 */
internal fun requestBalance(context: Context, onBalance: (Int) -> Unit) {
    val hashMap = HashMap<String, String>()
    hashMap["soft"] = GooglePlayUtil.getSoftName(context)
    hashMap["jwt"] = GooglePlayDataUtil.getJWT(context)
    // "all" asks for every record type, but only the balance is used.
    hashMap["transaction_type"] = "all"
    GooglePlayHttpUtil.getInstance().post(
        "https://api.pointsvc.example/api/client/points/list",
        hashMap,
        object : OnHttpCallBackListener {
            override fun onComplete(json: String) {
                val jsonObject = JSONObject(json)
                // For a non-200 reply the stored balance stays and onBalance is not called.
                if (jsonObject.getInt("code") == 200) {
                    val points: PointsListBean =
                        GooglePlayGsonUtils.fromJson(jsonObject.getString("data"), PointsListBean::class.java)
                    StorageUtils.savePoints(context, points.balance)
                    onBalance(points.balance)
                }
            }

            override fun onError(error: String) {
            }
        })
}
