/*
 * Supplies the activity's default view model factory when the pay view model is created.
 */
package com.elrevan.coloryz

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class PayViewModelFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
