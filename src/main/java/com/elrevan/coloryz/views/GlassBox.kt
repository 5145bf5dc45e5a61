package com.elrevan.coloryz.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The white fill fades from glareAlpha at the top to 0.05 at the bottom, and the edge fades from
 * half opacity to none.
 */
@Composable
fun GlassBox(
    modifier: Modifier = Modifier,
    blurRadius: Dp = 15.dp, // 模糊度
    glareAlpha: Float = 0.2f, // 冷光强度
    content: @Composable () -> Unit,
) {
    // Clip comes first so blur and fill stay inside the shape, which rounds only the bottom
    // corners. The blurred fill and edge are a layer of their own behind the content, so the
    // content stays sharp; the padding insets only the content.
    Box(
        modifier = modifier.clip(RoundedCornerShape(0.dp,0.dp,12.dp,12.dp)),
        contentAlignment = Alignment.Center
    ) {
        Box(
            Modifier
                .matchParentSize()
                .blur(blurRadius)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.White.copy(alpha = glareAlpha),
                            Color.White.copy(alpha = 0.05f)
                        )
                    )
                )
                .border(
                    width = 0.5.dp,
                    brush = Brush.verticalGradient(
                        listOf(Color.White.copy(alpha = 0.5f), Color.Transparent)
                    ),
                    shape = RoundedCornerShape(0.dp,0.dp,12.dp,12.dp)
                )
        )
        Box(Modifier.padding(horizontal = 4.dp, vertical = 8.dp)) {
            content()
        }
    }
}
