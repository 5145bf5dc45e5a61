/*
 * Loads the user's points transaction list from a remote service and exposes it to Compose through
 * pointsData. Construction reads the tab titles from resources and starts the first request;
 * updateTransactionType stores a new filter and fetches again. Each request maps that filter to
 * the transaction_type parameter. A successful response saves the balance to local storage before
 * publishing the parsed data. Both dialog flags start true; the loading flag is cleared when a
 * request finishes or fails.
 */
package com.elrevan.coloryz.viewModel

import android.app.Application
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.elrevan.coloryz.R
import com.elrevan.coloryz.bean.PointsListBean
import com.elrevan.coloryz.utils.StorageUtils
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.GooglePlayGsonUtils
import com.elrevan.googleplay.GooglePlayUtil
import com.elrevan.googleplay.http.GooglePlayHttpUtil
import com.elrevan.googleplay.http.OnHttpCallBackListener
import org.json.JSONObject
import java.util.HashMap

class PointsViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * 积分数据
     */
    val pointsData = mutableStateOf<PointsListBean?>(null)

    /**
     * 查询积分类型
     */
    private val transactionTypeState = mutableIntStateOf(0)

    val transactionType: Int
        get() = transactionTypeState.intValue

    var tabs: Array<String> = emptyArray()

    var showPointsPayDialog by mutableStateOf(true)
        private set


    /**
     * Nothing in this class sets this back to true, so requests after the first one run without it
     * being raised again.
     */
    var showLoadingPayDialog by mutableStateOf(true)
        private set

    init {
        tabs =application.resources.getStringArray(R.array.Points_tabs)
        getPointsList()
    }

    fun updateTransactionType(type: Int) {
        transactionTypeState.intValue = type
        getPointsList()
    }

    fun updateShowPointsPayDialog(show: Boolean){
        showPointsPayDialog = show
    }

    /**
     * Reads transactionType at call time; updateTransactionType calls it again for the new type.
     */
    fun getPointsList(){
        val url = "https://api.pointsvc.example/api/client/points/list"
        val softName = GooglePlayUtil.getSoftName(application)
        val jwt = GooglePlayDataUtil.getJWT(application)
        // Request body: the app's soft name, the stored JWT and the filter.
        val hashMap = HashMap<String, String>()
        hashMap["soft"] = softName
        hashMap["jwt"] = jwt
        // Values outside 0..2 fall back to "all", the same as 0.
        hashMap["transaction_type"] = when(transactionType){
            0 -> "all"
            1 -> "gain"
            2 -> "consume"
            else -> "all"
        }
        GooglePlayHttpUtil.getInstance().post(
            url,
            hashMap,
            object : OnHttpCallBackListener {
                override fun onComplete(response: String) {
                    Log.e("DDDDDD", response)
                    // Cleared before parsing, so the flag drops even when the response code isn't
                    // 200.
                    showLoadingPayDialog = false
                    val jsonObject = JSONObject(response)
                    // Codes other than 200 leave pointsData and the stored balance unchanged.
                    when (jsonObject.getInt("code")) {
                        200 -> {
                            val points: PointsListBean = GooglePlayGsonUtils.fromJson(jsonObject.getString("data"),PointsListBean::class.java)
                            // The balance is stored before the state update, so local storage
                            // holds the value the UI is about to show.
                            StorageUtils.savePoints(application, points.balance)
                            pointsData.value = points
                        }
                    }
                }

                override fun onError(error: String) {
                    showLoadingPayDialog = false
                }
            })
    }


}
