package com.lordenor.app.core.brand

import androidx.compose.ui.graphics.Color

/**
 * Conjunto de cores do tema do app.
 */
data class AppColors(
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val primary: Color,
    val onPrimary: Color,
    val text: Color,
    val textMuted: Color,
    val live: Color,
)
