/*
 * Shows one grey, centred line of error text across the full width, with tall vertical padding so
 * it fills the space a missing list would take.
 */
package com.elrevan.coloryz

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elrevan.coloryz.ui.theme.black9

/**
 * Shown in place of the home categories when the list is empty.
 */
@Composable
fun CreateErrorTxt() {
    // Uses the same request_error string that the generate screen toasts when a photo fails to
    // load.
    Text(
        text = stringResource(R.string.request_error),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 40.dp),
        color = black9,
        fontSize = 14.sp,
        textAlign = TextAlign.Center
    )
}
