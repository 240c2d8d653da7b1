/*
 * Supplies fixed text for the two NoSignal buttons as RowScope lambdas, ready to pass as a
 * button's content slot.
 */
package com.lordenor.app.ui.player.overlay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/** Conteúdo dos botões do bloco NoSignal. */
internal val noSignalRetryLabel: @Composable RowScope.() -> Unit = {
    Text("Tentar de novo", fontWeight = FontWeight.Bold)
}

/**
 * White text here, while the retry label keeps the default colour but is bold.
 */
internal val noSignalNextChannelLabel: @Composable RowScope.() -> Unit = {
    Text("Próximo canal", color = Color.White)
}
