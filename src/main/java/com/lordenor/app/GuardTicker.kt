package com.lordenor.app

import kotlinx.coroutines.delay

/**
 * Ticker de inatividade.
 *
 * Reseta o [activity.guard] e, a cada 1 segundo, lê `exo.isPlaying` do
 * player e repassa para o guard.
 */
internal suspend fun tickGuard(activity: MainActivity, container: AppContainer) {
    activity.guard.reset()
    // Never exits on its own. It ends only when the calling coroutine is cancelled during delay.
    while (true) {
        delay(1_000)
        activity.guard.tick(container.player.exo.isPlaying)
    }
}
