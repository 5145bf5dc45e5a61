/*
 * Builds PayViewModel for ViewModelProvider, passing the isGuide and isPoints flags that its
 * constructor needs beyond the Application; asking for any other ViewModel class throws
 * IllegalArgumentException.
 */
package com.elrevan.coloryz.viewModel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PayViewModelFactory(private val application: Application, val isGuide: Boolean, val isPoints: Boolean) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PayViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PayViewModel(application,isGuide,isPoints) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
