/*
 * Draws one row of a lazy pay list. It takes the plan at index i, matches it by id to a store
 * product the view model has loaded, and renders it through the activity's PayItemView. The
 * highlighted id comes from the view model's current plan.
 */
package com.elrevan.coloryz

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.android.billingclient.api.ProductDetails
import com.elrevan.coloryz.viewModel.PayViewModel
import com.elrevan.googleplay.bean.PlanBean

class PayItemContent(
    private val items: List<PlanBean.PlanData>,
    private val viewModel: PayViewModel,
    private val activity: PayActivity,
    private val onPayClick: () -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {

        val item = items[i]
        // This is null when no loaded product has this plan's google_product_id; the row is still
        // drawn, and a click then stores null.
        val googleProduct = viewModel.myProductList.firstOrNull { it.productId == item.google_product_id }
        // An empty id means no plan is selected yet.
        val selectedGoogleProductId = viewModel.currentPlanBean?.google_product_id ?: ""
        // Keyed on all three inputs, so a new handler is created only when one of them changes.
        val clickCallback = remember(viewModel, googleProduct, onPayClick) {
            PayItemClick(viewModel, googleProduct, onPayClick)
        }

        activity.PayItemView(
            currentGooglePlayId = selectedGoogleProductId,
            planBean = item,
            googleProductBean = googleProduct,
            onClick = clickCallback
        )
    }
}
