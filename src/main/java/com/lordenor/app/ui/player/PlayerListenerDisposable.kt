package com.lordenor.app.ui.player

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposable que elimina el [playerListener] añadido al [player].
 */
class PlayerListenerDisposable(
    private val player: SharedPlayer,
    private val playerListener: VideoHeightListener,
) : DisposableEffectResult {
    override fun dispose() {
        // The listener is detached from exo, so it must have been added there.
        player.exo.removeListener(playerListener)
    }
}
