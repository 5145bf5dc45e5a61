/*
 * Supplies the activity's view model store, so the pay view model lives as long as that store.
 */
package com.elrevan.coloryz

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class PayViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
