/*
 * Loads the user's past tasks and deletes single tasks through the server, exposing the results as
 * Compose state. getHistoryList sets isRefreshing while its request runs and replaces dataList
 * only on code 200. A failed load therefore keeps the previous list, or null. deleteHistory shows
 * the loading dialog while its request runs and sets deleteState once the server confirms. Nothing
 * here resets deleteState or reloads the list after a delete.
 */
package com.elrevan.coloryz.viewModel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.elrevan.coloryz.bean.TaskBean
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.GooglePlayGsonUtils
import com.elrevan.googleplay.GooglePlayUtil
import com.elrevan.googleplay.http.GooglePlayHttpUtil
import com.elrevan.googleplay.http.OnHttpCallBackListener
import org.json.JSONObject
import java.util.HashMap

class HistoryViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * 历史任务，null 表示尚未加载成功
     */
    var dataList by mutableStateOf<TaskBean?>(null)
        private set

    var isRefreshing by mutableStateOf(false)
        private set

    /**
     * 删除成功后为 true，详情页随之关闭
     */
    var deleteState by mutableStateOf(false)
        private set

    var showLoadingDialog by mutableStateOf(false)
        private set

    fun updateShowLoadingDialog(show: Boolean) {
        showLoadingDialog = show
    }

    fun getHistoryList() {
        isRefreshing = true
        val softName = GooglePlayUtil.getSoftName(application)
        val jwt = GooglePlayDataUtil.getJWT(application)
        val url = "https://api.pointsvc.example/api/client/task/list?soft=$softName&jwt=$jwt"
        GooglePlayHttpUtil.getInstance().get(url, object : OnHttpCallBackListener {
            override fun onComplete(json: String) {
                // Cleared before the code is checked, so the refresh indicator stops on every
                // answer.
                isRefreshing = false
                val jsonObject = JSONObject(json)
                if (jsonObject.getInt("code") == 200) {
                    // The whole response, not just its data field, is parsed into TaskBean.
                    dataList = GooglePlayGsonUtils.fromJson(json, TaskBean::class.java)
                }
            }

            override fun onError(error: String) {
                isRefreshing = false
            }
        })
    }

    fun deleteHistory(taskId: String) {
        showLoadingDialog = true
        val hashMap = HashMap<String, String>()
        hashMap["jwt"] = GooglePlayDataUtil.getJWT(application)
        hashMap["task_id"] = taskId
        GooglePlayHttpUtil.getInstance().post(
            "https://api.pointsvc.example/api/client/task/delete",
            hashMap,
            object : OnHttpCallBackListener {
                override fun onComplete(json: String) {
                    showLoadingDialog = false
                    // A non-200 code only hides the dialog, and deleteState stays false.
                    if (JSONObject(json).getInt("code") == 200) {
                        deleteState = true
                    }
                }

                override fun onError(error: String) {
                    showLoadingDialog = false
                }
            })
    }
}
