/*
 * Click handler for one pay plan item that records the item's store product as the current plan
 * and then starts payment.
 */
package com.elrevan.coloryz

import com.android.billingclient.api.ProductDetails
import com.elrevan.coloryz.viewModel.PayViewModel

internal class PayItemClick(
    private val viewModel: PayViewModel,
    private val googleProduct: ProductDetails?,
    private val onPayClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        updatePlanAndPay()
    }

    private fun updatePlanAndPay() {
        // This runs before onPayClick, so anything the callback reads from the view model already
        // holds this item's product, or null if no product matched.
        viewModel.updateCurrentPlanBean(googleProduct)
        onPayClick()
    }
}
