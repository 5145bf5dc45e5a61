/*
 * Removes the activity's billing client observer from the activity lifecycle when the owning
 * Compose effect is disposed.
 */
package com.elrevan.coloryz

import androidx.compose.runtime.DisposableEffectResult

class PayBillingObserverRemoval(
    private val activity: PayActivity
) : DisposableEffectResult {
    override fun dispose() {
        activity.lifecycle.removeObserver(activity.billingClientLifecycle)
    }
}
