/*
 * Builds MineViewModel with the given Application, which it needs to read stored user data.
 * Requesting any other class throws IllegalArgumentException.
 */
package com.elrevan.coloryz.viewModel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MineViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MineViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MineViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
