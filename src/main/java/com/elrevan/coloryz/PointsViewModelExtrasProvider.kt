/*
 * Supplies creation extras for the points view model. It uses the given producer's result when one
 * is set, otherwise the activity's default extras.
 */
package com.elrevan.coloryz

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class PointsViewModelExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
