package com.lordenor.app.ui.home

import androidx.compose.ui.graphics.Color

/**
 * One Home choice with its texts, icon and colours; the layouts in HomeLayout.kt draw them.
 */
internal data class Choice(
    val choice: HomeChoice,
    val title: String,
    val subtitle: String,
    val icon: BrandIcon,
    val colors: List<Color>,
)
