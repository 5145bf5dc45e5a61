/*
 * Sorts a Play Billing response code into five disjoint groups, each property building its own set
 * on every read and testing the wrapped code against it; a code in none of the sets reads false
 * from every property.
 */
package com.elrevan.googleplay

import com.android.billingclient.api.BillingClient.BillingResponseCode

@JvmInline
value class BillingResponse(val code: Int) {
    val isRecoverableError: Boolean
        get() = code in setOf(BillingResponseCode.ERROR, BillingResponseCode.SERVICE_DISCONNECTED)

    val isNonrecoverableError: Boolean
        get() = code in setOf(
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.DEVELOPER_ERROR
        )

    /**
     * A user cancellation lands in this group too, not with the recoverable errors.
     */
    val isTerribleFailure: Boolean
        get() = code in setOf(
            BillingResponseCode.ITEM_UNAVAILABLE,
            BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingResponseCode.ITEM_NOT_OWNED,
            BillingResponseCode.USER_CANCELED
        )

    val canFailGracefully: Boolean
        get() = code == BillingResponseCode.ITEM_ALREADY_OWNED

    val isOk: Boolean
        get() = code == BillingResponseCode.OK
}
