package com.elrevan.coloryz.ui.theme

import androidx.compose.ui.text.font.Font
import com.elrevan.coloryz.R

// Title font, used as FontFamily(myFont)
val myFont = Font(R.font.frick)
