package com.lordenor.app.ui.home

import androidx.compose.ui.graphics.Color

/**
 * Private top-level class, so it is visible only within this file.
 */
private data class Choice(
    val choice: HomeChoice,
    val title: String,
    val subtitle: String,
    val icon: BrandIcon,
    val colors: List<Color>,
)
