/*
 * Returns the activity's default ViewModelProvider.Factory, read each time it is invoked rather
 * than at construction.
 */
package com.elrevan.coloryz

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class MakeActivityDefaultFactoryProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory

}
