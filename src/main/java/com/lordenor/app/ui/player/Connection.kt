/*
 * Closed set of playback connection phases; the reconnect and no-signal phases carry retry
 * counters.
 */
package com.lordenor.app.ui.player

/** Playback connection state. */
sealed interface Connection {
    data object Loading : Connection
    data object Playing : Connection
    data class Reconnecting(val attempt: Int, val max: Int) : Connection
    data class NoSignal(val retryInSec: Int) : Connection
}
