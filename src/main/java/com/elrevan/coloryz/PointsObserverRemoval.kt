/*
 * The dispose step of a Compose effect. It detaches the given observer from the owner's lifecycle
 * when the effect leaves composition or its keys change.
 */
package com.elrevan.coloryz

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class PointsObserverRemoval(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
