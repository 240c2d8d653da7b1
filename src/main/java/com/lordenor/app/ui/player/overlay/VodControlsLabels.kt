/*
 * Holds fixed text for the VOD control buttons, each a RowScope lambda that fits a button's
 * content slot.
 */
package com.lordenor.app.ui.player.overlay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Conteúdo dos botões dos controles de VOD. */
internal val vodRewindLabel: @Composable RowScope.() -> Unit = {
    Text("⏪ 10s", color = Color.White)
}

/**
 * Mirrors the rewind label, with the symbol after the time.
 */
internal val vodForwardLabel: @Composable RowScope.() -> Unit = {
    Text("10s ⏩", color = Color.White)
}

internal val vodMenuLabel: @Composable RowScope.() -> Unit = {
    Text("Menu", color = Color.White)
}

/**
 * Keeps the default text colour instead of white.
 */
internal val vodWatchNowLabel: @Composable RowScope.() -> Unit = {
    Text("Assistir agora")
}

internal val vodCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancelar", color = Color.White)
}

/**
 * Like the watch-now label, keeps the default colour.
 */
internal val vodRetryLabel: @Composable RowScope.() -> Unit = {
    Text("Tentar de novo")
}
