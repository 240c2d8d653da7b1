package com.lordenor.app

import androidx.compose.runtime.DisposableEffectResult

/**
 * Stops the shared player when the owning effect leaves composition.
 */
private class PlayerStopOnDispose(private val container: AppContainer) : DisposableEffectResult {
    override fun dispose() { container.player.stop() }
}
