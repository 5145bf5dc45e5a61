// Stand-in for Google Play Billing 7.x's ProductDetails and Purchase (see BillingClient.kt for why):
// plain values that PlayStoreStandIn builds from the plan catalogue and from approved purchases.
package com.android.billingclient.api

class ProductDetails internal constructor(
    val productId: String,
    val productType: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?,
) {
    class SubscriptionOfferDetails internal constructor(val offerId: String?, val offerToken: String, val pricingPhases: PricingPhases)

    class PricingPhases internal constructor(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase internal constructor(val priceCurrencyCode: String, val priceAmountMicros: Long)

    class OneTimePurchaseOfferDetails internal constructor(val priceCurrencyCode: String, val priceAmountMicros: Long)

    override fun toString() = "ProductDetails{productId='$productId', productType='$productType'}"
}

class Purchase internal constructor(
    val products: List<String>,
    val purchaseToken: String,
    val packageName: String,
    val isAcknowledged: Boolean,
) {
    /**
     * Two purchases are equal here when their listed fields match, through toString; the library's
     * Purchase compares its original JSON and signature instead.
     */
    override fun equals(other: Any?) = other is Purchase && other.toString() == toString()

    override fun hashCode() = toString().hashCode()

    override fun toString() =
        "Purchase{products=$products, purchaseToken='$purchaseToken', packageName='$packageName', acknowledged=$isAcknowledged}"
}
