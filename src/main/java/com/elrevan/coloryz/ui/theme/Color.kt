package com.elrevan.coloryz.ui.theme

import androidx.compose.ui.graphics.Color

val black = Color(0xFF000000)
val white = Color(0xFFFFFFFF)
/**
 * black2 is the light scheme's text colour (onBackground and onSurface in Theme.kt).
 */
val black2 = Color(0xFF222222)
val black5 = Color(0xFF555555)
val black6 = Color(0xFF666666)
val black9 = Color(0xFF999999)
val f7 = Color(0xFFF7F7F7)
val bgcolor = Color(0xFFF5F5F5)
val red = Color(0xFFFF3B30)

// The main colour is the PRO badge's red; the button gradient runs from it to the badge's pink. The disabled
// button gradient (0xFFFFA5AB to 0xFFFFD7F1) is these two at about a third of their strength.
val mainColor = Color(0xFFFA0314)
/**
 * Same value as mainColor.
 */
val buttonStart = Color(0xFFFA0314)
val buttonEnd = Color(0xFFFF76D0)

