/*
 * Returns the activity's ViewModelStore, read when invoked rather than when constructed.
 */
package com.elrevan.coloryz

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class MakeActivityViewModelStoreProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = activity.viewModelStore

}
