/*
 * Wraps a function as a LiveData Observer whose equality follows the wrapped function. Two
 * adapters around the same function compare equal, so removeObserver works even with a different
 * adapter instance.
 */
package com.elrevan.coloryz

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class PayObserverAdapter(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    // Adapters wrapping the same function are treated as the same observer
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    /**
     * Hashes the same delegate that equals compares, keeping the two consistent.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
