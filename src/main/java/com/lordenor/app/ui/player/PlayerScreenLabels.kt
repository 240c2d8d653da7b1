/*
 * Reusable white text labels stored as RowScope composable lambdas, so callers can pass them
 * directly as button content.
 */
package com.lordenor.app.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The text is hard-coded here rather than read from string resources.
 */
val canaisButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Canais",
        color = Color.White,
    )
}

val menuButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Menu",
        color = Color.White,
    )
}
