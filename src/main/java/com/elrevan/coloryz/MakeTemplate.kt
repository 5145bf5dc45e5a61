/*
 * Starts making the template with the given id, then copies each progress value into
 * currentProgress from a coroutine.
 */
package com.elrevan.coloryz

import androidx.compose.runtime.MutableIntState

import com.elrevan.coloryz.viewModel.MakeViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun MakeActivity.makeTemplate(
    templateId: Int,
    scope: CoroutineScope,
    viewModel: Lazy<MakeViewModel>,
    currentProgress: MutableIntState,
) {
    // Reading viewModel.value forces the Lazy, so the view model is created on first use here.
    viewModel.value.make(templateId)
    scope.launch {
        loadProgress { progress ->
            currentProgress.intValue = progress
        }
    }
}
