/*
 * Supplies PointsViewModel to ViewModelProvider with the Application its constructor takes; asking
 * for any other ViewModel class throws IllegalArgumentException.
 */
package com.elrevan.coloryz.viewModel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PointsViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PointsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PointsViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
