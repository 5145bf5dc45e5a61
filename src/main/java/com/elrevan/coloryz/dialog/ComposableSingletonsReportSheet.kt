package com.elrevan.coloryz.dialog

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrevan.coloryz.R

@OptIn(ExperimentalMaterial3Api::class)
internal object `ComposableSingletons$ReportSheetKt` {
    /**
     * Drag handle for the top of the report bottom sheet, kept as one shared lambda instance.
     */
    internal val `lambda$-639489178`: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }

    /**
     * First grid header has no spacer above it, so it sits flush at the top.
     */
    internal val `lambda$918035108`: @Composable LazyGridItemScope.() -> Unit = {
        ReportSectionTitle(stringResource(R.string.Inappropriate_Content))
    }

    /**
     * Later headers get 20dp of space above to separate them from the previous section's items.
     */
    internal val `lambda$983062491`: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(Modifier.height(20.dp))
        ReportSectionTitle(stringResource(R.string.Generation_Issues))
    }

    internal val `lambda$-1482698468`: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(Modifier.height(20.dp))
        ReportSectionTitle(stringResource(R.string.Others_Optional))
    }
}
