/*
 * Fetches the home page's template categories from the server and publishes them as dataList. The
 * request starts when the ViewModel is created and can be run again through getTemplateList. Only
 * the data field of a code-200 answer is parsed; any other code or a network error leaves the
 * current list, which starts empty.
 */
package com.elrevan.coloryz.viewModel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.elrevan.coloryz.bean.CategoryBean
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.GooglePlayGsonUtils
import com.elrevan.googleplay.GooglePlayUtil
import com.elrevan.googleplay.http.GooglePlayHttpUtil
import com.elrevan.googleplay.http.OnHttpCallBackListener
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class HomeViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * 首页模板分类，空列表时首页显示错误提示
     */
    var dataList by mutableStateOf<List<CategoryBean>>(emptyList())
        private set

    init {
        getTemplateList()
    }

    fun getTemplateList() {
        val softName = GooglePlayUtil.getSoftName(application)
        val jwt = GooglePlayDataUtil.getJWT(application)
        val url = "https://api.pointsvc.example/api/client/template/list?soft=$softName&jwt=$jwt"
        GooglePlayHttpUtil.getInstance().get(url, object : OnHttpCallBackListener {
            override fun onComplete(json: String) {
                val jsonObject = JSONObject(json)
                // Only code 200 replaces the list; other codes keep what is shown.
                if (jsonObject.getInt("code") == 200) {
                    dataList = GooglePlayGsonUtils.fromJson(
                        jsonObject.getString("data"),
                        object : TypeToken<List<CategoryBean>>() {}.type
                    )
                }
            }

            // Network errors are dropped without touching dataList.
            override fun onError(error: String) {
            }
        })
    }
}
