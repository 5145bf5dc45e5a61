/*
 * Holds the style-picking screen's state as Compose values: the categories from the server, the
 * chosen category and style, the user's photo and the points balance. Construction starts the
 * style-list request. Its result is applied on the main thread and keeps the current category if
 * the new list still has it. It then retries any style id that selectTemplate stored before the
 * list arrived. The balance shows the locally saved points first, and requestBalance replaces it
 * with the server value.
 */
package com.elrevan.coloryz.viewModel

import android.app.Application
import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elrevan.coloryz.bean.StyleCategoryBean
import com.elrevan.coloryz.bean.StyleTemplateBean
import com.elrevan.coloryz.utils.StorageUtils
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.GooglePlayGsonUtils
import com.elrevan.googleplay.GooglePlayUtil
import com.elrevan.googleplay.http.GooglePlayHttpUtil
import com.elrevan.googleplay.http.OnHttpCallBackListener
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import org.json.JSONObject

class GenerateViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * 风格分类
     */
    private var categoryList by mutableStateOf<List<StyleCategoryBean>>(emptyList())

    /**
     * Name of the shown category. getCurrentDataList looks it up by name, so an empty or unknown
     * name yields an empty list.
     */
    private var categoryName by mutableStateOf("")

    /**
     * 当前选中的风格
     */
    var currentTemplateBean by mutableStateOf<StyleTemplateBean?>(null)
        private set

    /**
     * 用户选择的照片
     */
    var photo by mutableStateOf<Bitmap?>(null)
        private set

    /**
     * 积分余额，先取本地值，refreshBalance 后为服务器值
     */
    var balance by mutableIntStateOf(StorageUtils.getPoints(application))
        private set

    /**
     * A style id to select once the categories are loaded (0 = none).
     */
    private var pendingTemplateId = 0

    init {
        getStyleList()
    }

    fun getStyleList() {
        val softName = GooglePlayUtil.getSoftName(application)
        val jwt = GooglePlayDataUtil.getJWT(application)
        val url = "https://api.pointsvc.example/api/client/style/list?soft=$softName&jwt=$jwt"
        GooglePlayHttpUtil.getInstance().get(url, object : OnHttpCallBackListener {
            override fun onComplete(json: String) {
                val jsonObject = JSONObject(json)
                // Any code other than 200 leaves the previous list and selection unchanged.
                if (jsonObject.getInt("code") != 200) return
                val list: List<StyleCategoryBean> = GooglePlayGsonUtils.fromJson(
                    jsonObject.getString("data"),
                    object : TypeToken<List<StyleCategoryBean>>() {}.type
                )
                // Applied on the main thread, where selectTemplate also runs.
                viewModelScope.launch {
                    categoryList = list
                    // Keeps the user's category across reloads. If the selected category is still
                    // listed, nothing changes. Otherwise the first category is shown, or "" when
                    // the list is empty.
                    if (list.none { it.name == categoryName }) {
                        categoryName = list.firstOrNull()?.name ?: ""
                    }
                    // Hands the stored id back to selectTemplate. It becomes 0 on a match and is
                    // kept if the id is still not found, for the next load.
                    selectTemplate(pendingTemplateId)
                }
            }

            // Network errors are dropped and change no state.
            override fun onError(error: String) {
            }
        })
    }

    fun getCategoryNameList(): List<String> = categoryList.map { it.name }

    fun getCurrentCategoryName(): String = categoryName

    fun updateCurrentCategoryName(name: String) {
        categoryName = name
    }

    /**
     * Templates of the category whose name equals categoryName. This is empty until the list loads
     * or when no name matches.
     */
    fun getCurrentDataList(): List<StyleTemplateBean> =
        categoryList.find { it.name == categoryName }?.templates ?: emptyList()

    fun updateCurrentTemplateInfo(item: StyleTemplateBean) {
        currentTemplateBean = item
    }

    /**
     * Selects the style with this id and shows its category; before the list has loaded, the id is
     * kept and selected when it arrives.
     */
    fun selectTemplate(id: Int) {
        pendingTemplateId = id
        // Storing 0 clears any earlier pending id, so a later list load selects nothing.
        if (id == 0) return
        categoryList.forEach { category ->
            category.templates.find { it.id == id }?.let {
                categoryName = category.name
                currentTemplateBean = it
                pendingTemplateId = 0
                // A non-local return out of the inline forEach ends selectTemplate, so the first
                // category holding the id wins.
                return
            }
        }
    }

    fun updatePhoto(bitmap: Bitmap?) {
        photo = bitmap
    }

    fun refreshBalance() {
        // The stored value comes first, so the screen has a number at once. Without a jwt no
        // request is made and the stored value stays.
        balance = StorageUtils.getPoints(application)
        if (GooglePlayDataUtil.getJWT(application).isEmpty()) return
        // requestBalance saves the server balance locally before handing it back here.
        requestBalance(application) { balance = it }
    }
}
