package com.elrevan.coloryz.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Used below Android 12, or whenever dynamicColor is false.
 */
private val LightColorScheme = lightColorScheme(
    primary = mainColor,
    secondary = buttonEnd,
    background = bgcolor,
    surface = white,
    onBackground = black2,
    onSurface = black2
)

/**
 * The screens draw their own light colours (white cards, black2 text), so the light scheme is
 * used whatever darkTheme says.
 */
@Composable
fun A_ColoryzTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // With dynamicColor on Android 12 and later, the wallpaper-based light scheme replaces
    // LightColorScheme. darkTheme is never read.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> dynamicLightColorScheme(LocalContext.current)
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
