/*
 * Shows a modal loading spinner in a Compose dialog. When show is false nothing is composed;
 * otherwise a translucent rounded box holds a spinner and an optional caption. The function cannot
 * change show, so the caller must recompose with show = false to hide it.
 */
package com.elrevan.coloryz.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elrevan.coloryz.ui.theme.black
import com.elrevan.coloryz.ui.theme.mainColor

@Composable
fun LoadingComposeDialog(
  show: Boolean,
  text: String = "Loading...",
  dismissOnBackPress: Boolean = true,
  dismissOnClickOutside: Boolean = false,
  onDismissRequest: () -> Unit = {}
) {
  // This early return removes the Dialog from composition entirely, so hiding it depends only on
  // the caller's state.
  if (!show) return

  // By default, a back press dismisses the dialog but an outside tap does not. Either one only
  // calls onDismissRequest, whose default does nothing, so the dialog stays up.
  Dialog(
    onDismissRequest = onDismissRequest,
    properties = DialogProperties(
      dismissOnBackPress = dismissOnBackPress,
      dismissOnClickOutside = dismissOnClickOutside
    )
  ) {
    Box(
      modifier = Modifier
        .size(110.dp)
        .background(
          color = black.copy(alpha = 0.5f),
          shape = RoundedCornerShape(12.dp)
        ),
      contentAlignment = Alignment.Center
    ) {
      Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        CircularProgressIndicator(
          modifier = Modifier.size(40.dp),
          color = mainColor,
          strokeWidth = 3.dp
        )

        // Passing an empty string drops both the spacer and the caption, leaving the spinner alone
        // and centered.
        if (text.isNotEmpty()) {
          Spacer(modifier = Modifier.height(12.dp))
          Text(
            text = text,
            color = Color.White,
            fontSize = 13.sp
          )
        }
      }
    }
  }
}
