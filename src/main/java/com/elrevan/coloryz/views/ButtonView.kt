/*
 * Draws a pill-shaped button whose whole face is a horizontal gradient, with an optional leading
 * icon and a bold white label. The Material Button is made transparent with no content padding, so
 * the inner Box's gradient fills the entire clickable area. Callers supply enabled, showIcon and
 * onClick; the icon and text fall back to app resources.
 */
package com.elrevan.coloryz.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elrevan.coloryz.R
import com.elrevan.coloryz.ui.theme.buttonEnd
import com.elrevan.coloryz.ui.theme.buttonStart
import com.elrevan.coloryz.ui.theme.white

/**
 * Kotlin evaluates the painterResource and stringResource defaults only when the caller omits icon
 * or text. isPadding switches between a 16dp outer margin on every side and none.
 */
@Composable
fun ButtonView(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    showIcon: Boolean,
    isPadding: Boolean = true,
    icon: Painter = painterResource(R.mipmap.icon_point_white),
    text: String = stringResource(R.string.Generate),
    fontSize: TextUnit = 16.sp,
    onClick: () -> Unit
) {
    // A transparent container and zero contentPadding stop the Button's own background and inner
    // padding from showing around the gradient Box.
    Button(
        onClick = onClick,
        modifier = modifier.padding(if (isPadding) 16.dp else 0.dp),
        enabled = enabled,
        shape = RoundedCornerShape(30.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = white
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        // The Box is a plain rectangle 58dp tall; the Button's 30dp rounded shape gives the
        // gradient its pill outline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp)
                .background(
                    brush = Brush.horizontalGradient(
                        colors = if (enabled) {
                            listOf(buttonStart, buttonEnd)
                        } else {
                            // A fixed color pair replaces the theme colors when disabled, and the
                            // label stays white in both states.
                            listOf(Color(0xFFFFA5AB), Color(0xFFFFD7F1))
                        }
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (showIcon) {
                    // Padding comes after size, so the 6dp end gap is taken from the 20dp box,
                    // leaving the icon 14dp wide.
                    Icon(
                        painter = icon,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .padding(end = 6.dp),
                        tint = white
                    )
                }
                Text(
                    text = text,
                    color = white,
                    fontSize = fontSize,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
