package com.elrevan.googleplay.data.subscriptions

/**
 * Server-side state of one subscription, as read by BillingUtilities.kt.
 */
data class SubscriptionStatus(
    val product: String,
    val isEntitlementActive: Boolean,
    val willRenew: Boolean,
    val isGracePeriod: Boolean,
    val isAccountHold: Boolean,
    val isPaused: Boolean,
    val subAlreadyOwned: Boolean,
)
