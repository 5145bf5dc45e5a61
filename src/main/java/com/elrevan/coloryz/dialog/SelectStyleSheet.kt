/*
 * Shows a full-height modal bottom sheet for picking a style, composed only while show is true.
 * The caller owns that flag: a swipe, an outside tap and the Continue button all go through the
 * same onDismiss, which must set show to false to close the sheet.
 */
package com.elrevan.coloryz.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elrevan.coloryz.R
import com.elrevan.coloryz.ui.theme.white
import com.elrevan.coloryz.viewModel.GenerateViewModel
import com.elrevan.coloryz.views.ButtonView
import com.elrevan.coloryz.views.SelectStyleView

/**
 * The opt-in is required because ModalBottomSheet and rememberModalBottomSheetState are
 * experimental Material3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectStyleSheet(show:Boolean,viewModel: GenerateViewModel,onDismiss:()->Unit) {
    // The sheet state is remembered inside this branch, so it is dropped when show turns false and
    // a new one is created on the next open.
    if (show){
        // With skipPartiallyExpanded set, the sheet opens fully expanded instead of stopping at a
        // half-height state.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = white,
            // No default drag handle; the content draws its own rounded top
            dragHandle = {}
        ) {
            // The content takes 80% of the height the sheet offers.
            Column(
                modifier = Modifier.fillMaxHeight(0.8f),
                verticalArrangement = Arrangement.Top, // 从上往下排列
                horizontalAlignment = Alignment.Start,
            ) {
                // The Box stacks the button over the list and fills the Column's 80% height. Only
                // the top corners are rounded, because the bottom meets the screen edge.
                Box(
                    modifier = Modifier.fillMaxSize()
                        .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomStart = 0.dp, bottomEnd = 0.dp))
                        .background(white)
                ) {
                    // This list gets the same viewModel whose currentTemplateBean decides below
                    // whether the button is enabled.
                    SelectStyleView(Modifier,viewModel,false)
                    // Drawn after SelectStyleView, so it overlays the bottom of the list;
                    // navigationBarsPadding keeps it above the system bar. enabled is true
                    // only once a template is chosen, and Continue just dismisses the sheet.
                    ButtonView(
                        Modifier.padding(bottom = 20.dp)
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                            .navigationBarsPadding(),
                        enabled = viewModel.currentTemplateBean!=null,
                        true,
                        text = stringResource(R.string.Continue),
                        onClick = onDismiss
                    )
                }
            }
        }
    }
}
