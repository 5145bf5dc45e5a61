/*
 * Holds the drag handle shared by the style-selection bottom sheets, wrapping Material3's default
 * handle; it needs the experimental-API opt-in.
 */
package com.elrevan.coloryz.dialog

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
internal object SelectStyleSheetDefaults {
    internal val dragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }
}
