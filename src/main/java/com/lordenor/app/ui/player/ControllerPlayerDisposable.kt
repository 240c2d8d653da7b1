package com.lordenor.app.ui.player

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposable que persiste el controlador y detiene el reproductor al eliminar el compositor.
 */
class ControllerPlayerDisposable(
    private val controller: VodPlayerController,
    private val sharedPlayer: SharedPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        // Order matters: the controller saves while the player is still running, before stop().
        controller.saveNow()
        sharedPlayer.stop()
    }
}
