package com.elrevan.googleplay

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.StateFlow

/**
 * The [AndroidViewModel] that prepares purchase flows and subscription center events.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A *reference* to the list of SubscriptionPurchase objects currently owned by the user.
     * This is a direct reference to the object owned by the BillingClientLifecycle class.
     */
    private val purchases: StateFlow<List<Purchase>>

    private val mContext = application
    private val subProductWithProductDetails: MutableLiveData<List<ProductDetails>>
    private val inappProductWithProductDetails: MutableLiveData<List<ProductDetails>>

    // Event indicating the app should open the Google Play subscription center.
    val openPlayStoreSubscriptionsEvent = SingleLiveEvent<String?>()

    init {
        // The cast throws ClassCastException unless the app's Application class is BillingApp or a
        // subclass of it.
        val app = application as BillingApp
        purchases = app.billingClientLifecycle.subscriptionPurchases
        subProductWithProductDetails = app.billingClientLifecycle.subProductWithProductDetails
        inappProductWithProductDetails = app.billingClientLifecycle.inappProductWithProductDetails
    }

    /**
     * Counts the owned products that are known subscriptions and posts the matching product id
     * if exactly one was found, otherwise posts an empty event.
     */
    fun openPlayStoreSubscriptions() {
        // This counts purchase-product matches, not purchases. One purchase holding two known
        // products counts 2 and opens the generic center. productId keeps the last match.
        var count = 0
        var productId = ""
        val products = GooglePlayDataUtil.getProductDetailList(mContext)
        purchases.value.forEach { purchase ->
            products.forEach {
                when {
                    purchase.products.contains(it) -> {
                        productId = it
                        count += 1
                    }
                }
            }
        }
        // If we only found one owned subscription product, then open the Play subscription center
        // to the specific subscription.
        // Otherwise, open the generic Play subscription center.
        when (count) {
            // Only exactly one match posts a product id. Zero or several matches fire the event
            // without one.
            EXPECTED_SUBSCRIPTION_PURCHASE_LIST_SIZE ->
                openPlayStoreSubscriptionsEvent.postValue(productId)
            else ->
                openPlayStoreSubscriptionsEvent.call()
        }
    }

    private fun billingFlowParamsBuilder(productDetails: ProductDetails, offerToken: String): BillingFlowParams {
        // An empty token means no offer was picked, so only the product details are sent.
        return if (offerToken.isEmpty()) {
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    )
                ).build()
        } else {
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build()
                    )
                ).build()
        }
    }

    private fun upDowngradeBillingFlowParamsBuilder(
        productDetails: ProductDetails,
        offerToken: String,
        oldToken: String
    ): BillingFlowParams {
        // Builds params for upgrading or downgrading a user from one subscription
        // to another.
        return if (offerToken.isEmpty()) {
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    )
                ).setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldToken)
                        .setSubscriptionReplacementMode(
                            BillingFlowParams.SubscriptionUpdateParams
                                .ReplacementMode.CHARGE_FULL_PRICE
                        ).build()
                ).build()
        } else {
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build()
                    )
                ).setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldToken)
                        .setSubscriptionReplacementMode(
                            BillingFlowParams.SubscriptionUpdateParams
                                .ReplacementMode.CHARGE_FULL_PRICE
                        ).build()
                ).build()
        }
    }

    /**
     * Returns the offer token of the last offer that has at least one pricing phase,
     * or an empty string if there is none.
     */
    private fun leastPricedOfferToken(offerDetails: List<SubscriptionOfferDetails>): String {
        var offerToken = ""
        if (offerDetails.isEmpty()) {
            return offerToken
        }
        // No price is compared. Every offer with at least one pricing phase overwrites the token,
        // so the last such offer in list order wins.
        offerDetails.forEach { offerDetail ->
            offerDetail.pricingPhases.pricingPhaseList.forEach { _ ->
                offerToken = offerDetail.offerToken
            }
        }
        return offerToken
    }

    /**
     * When offer is true, this keeps offers with a non-empty offerId. When false, it keeps those
     * whose offerId is null or empty. The two results never overlap.
     */
    private fun retrieveEligibleOffers(offerDetails: List<SubscriptionOfferDetails>,offer: Boolean): List<SubscriptionOfferDetails> {
        val eligibleOffers = emptyList<SubscriptionOfferDetails>().toMutableList()
        offerDetails.forEach { offerDetail ->
            if (offer){
                offerDetail.offerId?.let{
                    if (it.isNotEmpty()){
                        eligibleOffers.add(offerDetail)
                    }
                }
            }else{
                if (offerDetail.offerId==null || offerDetail.offerId=="") eligibleOffers.add(offerDetail)
            }
        }
        return eligibleOffers
    }

    /**
     * Posts the purchase flow params for a subscription product.
     */
    fun buyBasePlans(product: String, offer: Boolean=false) {
        // If the details are not loaded yet, or the product is not among them, this posts no event
        // and the call does nothing.
        subProductWithProductDetails.value?.let { productDetailsList ->
            productDetailsList.firstOrNull { it.productId == product }?.let { productDetails ->
                val offerToken = productDetails.subscriptionOfferDetails?.let {
                    leastPricedOfferToken(
                        retrieveEligibleOffers(
                            it, offer
                        )
                    )
                }
                launchFlow(offerToken.toString(), productDetails)
            }
        }
    }

    /**
     * Posts the purchase flow params for an INAPP product.
     */
    fun buyOneTimeProduct(product: String){
        // Same silent no-op as buyBasePlans when the details are missing. One-time products take
        // no offer token.
        inappProductWithProductDetails.value?.let { productDetailsList ->
            productDetailsList.firstOrNull { it.productId == product }?.let { productDetails ->
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                        )
                    ).build()
                buyEvent.postValue(billingFlowParams)
            }
        }
    }

    /**
     * A null productDetails posts nothing.
     */
    private fun launchFlow(offerToken: String, productDetails: ProductDetails?) {
        if (productDetails==null) return
        val billingFlowParams = billingFlowParamsBuilder(productDetails, offerToken)
        buyEvent.postValue(billingFlowParams)
    }

    /**
     * Event indicating we should open the purchase flow UI with the given [BillingFlowParams].
     * UI controllers can observe it to receive BillingFlowParams and launch the billing flow.
     */
    val buyEvent = SingleLiveEvent<BillingFlowParams>()


    companion object {
        const val TAG = "BillingViewModel"
        const val EXPECTED_SUBSCRIPTION_PURCHASE_LIST_SIZE = 1
    }
}
