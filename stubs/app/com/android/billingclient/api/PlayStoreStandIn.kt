// Stand-in for the Play Store app behind Google Play Billing (the real library needs it; see BillingClient.kt).
// It holds the product catalogue, built from the plan list in /backend-data.json (the same data the back end
// stand-in serves), and the purchases owned on this "device". It answers unpaid: only a test's own call to
// approveNextPurchase() lets the next billing flow succeed.
package com.android.billingclient.api

import org.json.JSONObject
import java.util.UUID

object PlayStoreStandIn {

    private class Owned(val type: String, val productId: String, val token: String, val packageName: String) {
        var acknowledged = false
        fun toPurchase() = Purchase(listOf(productId), token, packageName, acknowledged)
    }

    private val owned = mutableListOf<Owned>()
    private var approveNext = false

    private val catalogue: Map<String, ProductDetails> by lazy { loadCatalogue() }

    /** Test-only: the next launchBillingFlow is paid and reports OK; the approval serves one flow. */
    @Synchronized
    fun approveNextPurchase() {
        approveNext = true
    }

    /** Test-only: forgets owned purchases and any pending approval. */
    @Synchronized
    fun reset() {
        owned.clear()
        approveNext = false
    }

    internal fun catalogue(): Map<String, ProductDetails> = catalogue

    @Synchronized
    internal fun owned(type: String): MutableList<Purchase> =
        owned.filter { it.type == type }.map { it.toPurchase() }.toMutableList()

    /** Ends one billing flow: null when unpaid, else the new purchase, which stays owned. */
    @Synchronized
    internal fun buy(params: BillingFlowParams, packageName: String): Purchase? {
        if (!approveNext) return null
        approveNext = false
        params.subscriptionUpdateParams?.let { update -> owned.removeAll { it.token == update.oldPurchaseToken } }
        val product = params.productDetailsParamsList.first().productDetails
        val bought = Owned(product.productType, product.productId, UUID.randomUUID().toString(), packageName)
        owned.add(bought)
        return bought.toPurchase()
    }

    @Synchronized
    internal fun acknowledge(token: String): Boolean {
        val purchase = owned.firstOrNull { it.token == token } ?: return false
        purchase.acknowledged = true
        return true
    }

    /** Only one-time products can be consumed. */
    @Synchronized
    internal fun consume(token: String): Boolean =
        owned.removeAll { it.token == token && it.type == BillingClient.ProductType.INAPP }

    private fun loadCatalogue(): Map<String, ProductDetails> {
        val text = PlayStoreStandIn::class.java.getResourceAsStream("/backend-data.json")
            ?.use { it.readBytes().toString(Charsets.UTF_8) } ?: return emptyMap()
        val plans = JSONObject(text).getJSONObject("config").getJSONObject("plan_list").getJSONArray("zh-Hans")
        val products = LinkedHashMap<String, ProductDetails>()
        for (i in 0 until plans.length()) {
            val plan = plans.getJSONObject(i)
            val id = plan.optString("google_product_id")
            if (id.isEmpty()) continue
            val price = phase(plan.optInt("price"))
            products[id] = if (plan.optInt("product_type") == 2) {
                // An offer with an introductory trial phase comes before the base plan, the order
                // in which the pay screens look for it (index 0, two pricing phases).
                val offers = mutableListOf<ProductDetails.SubscriptionOfferDetails>()
                val trialPrice = plan.optInt("trial_price")
                if (trialPrice > 0) {
                    offers.add(ProductDetails.SubscriptionOfferDetails("trial", "$id:trial",
                        ProductDetails.PricingPhases(listOf(phase(trialPrice), price))))
                }
                offers.add(ProductDetails.SubscriptionOfferDetails(null, "$id:base", ProductDetails.PricingPhases(listOf(price))))
                ProductDetails(id, BillingClient.ProductType.SUBS, offers, null)
            } else {
                ProductDetails(id, BillingClient.ProductType.INAPP, null,
                    ProductDetails.OneTimePurchaseOfferDetails(price.priceCurrencyCode, price.priceAmountMicros))
            }
        }
        return products
    }

    /** Plan prices are in cents: one cent is 10,000 micros. */
    private fun phase(cents: Int) = ProductDetails.PricingPhase("USD", cents * 10_000L)
}
