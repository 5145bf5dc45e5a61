package com.elrevan.coloryz.dialog

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsSelectStyleSheetKt {
    /**
     * Standard Material 3 drag handle, kept as one shared lambda instance.
     */
    internal val `lambda$1187310365`: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }
}
