package com.elrevan.googleplay

import com.android.billingclient.api.Purchase
import com.elrevan.googleplay.data.subscriptions.SubscriptionStatus

/**
 * Various assorted helper methods for subscriptions and purchases.
 */

/**
 * Given a list of subscriptions, return the subscription that corresponds to a specific product.
 * Returns null if there is no corresponding subscription.
 */
fun subscriptionForProduct(subscriptions: List<SubscriptionStatus>?, product: String): SubscriptionStatus? =
    subscriptions?.firstOrNull { it.product == product }

/**
 * Given a list of Purchases, return the Purchase whose first product is the given product.
 * Returns null if there is no corresponding purchase.
 */
fun purchaseForProduct(purchases: List<Purchase>?, product: String): Purchase? =
    purchases?.firstOrNull { it.products[0] == product }

/**
 * Determines if the user has a Google Play Billing subscription to a product on the device.
 */
fun deviceHasGooglePlaySubscription(purchases: List<Purchase>?, product: String): Boolean =
    purchaseForProduct(purchases, product) != null

/**
 * Determines if the user has a subscription on our server.
 */
fun serverHasSubscription(subscriptions: List<SubscriptionStatus>?, product: String): Boolean =
    subscriptionForProduct(subscriptions, product) != null

/**
 * Return true if this subscription is in a grace period.
 */
fun isGracePeriod(subscription: SubscriptionStatus?): Boolean =
    subscription != null && subscription.isEntitlementActive &&
            subscription.isGracePeriod && !subscription.subAlreadyOwned

/**
 * This subscription is active, but is not being renewed and will expire.
 */
fun isSubscriptionRestore(subscription: SubscriptionStatus?): Boolean =
    subscription != null && subscription.isEntitlementActive &&
            !subscription.willRenew && !subscription.subAlreadyOwned

/**
 * The subscription is on account hold.
 */
fun isAccountHold(subscription: SubscriptionStatus?): Boolean =
    subscription != null && !subscription.isEntitlementActive &&
            subscription.isAccountHold && !subscription.subAlreadyOwned

/**
 * The subscription is paused.
 */
fun isPaused(subscription: SubscriptionStatus?): Boolean =
    subscription != null && !subscription.isEntitlementActive &&
            subscription.isPaused && !subscription.subAlreadyOwned

/**
 * The given subscription requires a transfer to get the status.
 */
fun isTransferRequired(subscription: SubscriptionStatus?): Boolean =
    subscription != null && subscription.subAlreadyOwned

/**
 * The subscription was prepaid, i.e. the user paid in advance for a non-recurring subscription.
 */
fun SubscriptionStatus?.isPrepaid(): Boolean =
    this != null && !this.willRenew
