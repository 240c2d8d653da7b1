package com.lordenor.app

import androidx.compose.runtime.State

import com.lordenor.app.core.guard.GuardPrompt

/**
 * Fecha o app quando o prompt chega em [GuardPrompt.Shutdown]: para o player,
 * reseta o guard e chama `finishAndRemoveTask()`, que remove a activity do recents.
 */
internal fun handleShutdownPrompt(
    activity: MainActivity,
    container: AppContainer,
    prompt: State<GuardPrompt>,
) {
    // Any other prompt value does nothing. On shutdown, playback stops and the guard resets before
    // the task is removed.
    if (prompt.value == GuardPrompt.Shutdown) {
        container.player.stop()
        activity.guard.reset()
        activity.finishAndRemoveTask()
    }
}
