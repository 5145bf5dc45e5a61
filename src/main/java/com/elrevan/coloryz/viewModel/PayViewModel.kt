/*
 * Holds the payment screen's plans: the local plan list is read once at construction, and Google
 * Play product details are merged in later through addGoogleProductList, which reorders them to
 * follow the local list. currentPlanBean and currentProductDetails are a pair matched by
 * google_product_id. loadPlanList picks the default plan, addGoogleProductList then resolves that
 * plan's product, and updateCurrentPlanBean changes both together. Compose reads the
 * mutableStateOf fields and the SnapshotStateList directly, while the plan list is exposed as
 * LiveData.
 */
package com.elrevan.coloryz.viewModel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.ProductDetails
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.bean.PlanBean

class PayViewModel(application: Application, val isGuide: Boolean, val isPoints:Boolean) :
    AndroidViewModel(application) {

    /**
     * 本地订阅套餐
     */
    private var _planList = MutableLiveData<List<PlanBean.PlanData>>()
    val planList: LiveData<List<PlanBean.PlanData>> = _planList


    /**
     * 谷歌订阅套餐
     */
    val myProductList: SnapshotStateList<ProductDetails> = mutableStateListOf<ProductDetails>()

    var isShowLoadingDialog by mutableStateOf(false)
        private set

    /**
     * 当前订阅套餐，默认位本地配置文件
     */
    var currentPlanBean by mutableStateOf<PlanBean.PlanData?>(null)
        private set

    /**
     * 当前订阅选择
     */
    var currentProductDetails by mutableStateOf<ProductDetails?>(null)
        private set

    init {
        loadPlanList()
    }

    fun loadPlanList(){
        // A null result leaves both planList and currentPlanBean untouched.
        val list = GooglePlayDataUtil.getPlanList(getApplication<Application>().applicationContext,isGuide,isPoints)
        list?.let {
            // If several entries have is_default == 1, the last one in the list becomes the
            // current plan.
            it.forEach { data ->
                if (data.is_default == 1) {
                    currentPlanBean = data
                }
            }
            _planList.value = list
        }

    }

    fun addGoogleProductList(list: List<ProductDetails>) {
        // Skips products whose productId is already held, so repeated calls don't add the same
        // product twice.
        val newElements = list.filter { newItem ->
            myProductList.none { it.productId == newItem.productId }
        }
        myProductList.addAll(newElements)
        val googleProductIds = _planList.value?.map { it.google_product_id } ?: emptyList()
        val sortedList = myProductList.sortedBy { details ->
            googleProductIds.indexOf(details.productId).takeIf { it != -1 } ?: Int.MAX_VALUE
        }
        myProductList.clear()
        // Rebuilds the list in plan order, keeping only products whose id appears in the plan
        // list: plan ids [a, b] with products [b, c, a] give [a, b], and c is dropped; with no
        // plan list loaded the result is empty.
        googleProductIds.forEach { googleProductId ->
            sortedList.findLast { details ->
                details.productId == googleProductId
            }?.let { details ->
                myProductList.add(details)
            }
        }
        // Null when the current plan has no matching product in the rebuilt list.
        currentProductDetails =
            myProductList.firstOrNull() { it.productId == currentPlanBean?.google_product_id }
    }

    fun showLoadingDialog() {
        isShowLoadingDialog = true
    }

    fun closeLoadingDialog() {
        isShowLoadingDialog = false
    }

    fun updateCurrentPlanBean(bean: ProductDetails?) {
        if (bean == null) return
        currentProductDetails = bean
        // Null if no local plan uses this product's id, even though currentProductDetails has
        // already changed.
        currentPlanBean = _planList.value?.find {
            it.google_product_id == bean.productId
        }
    }

}
