package com.lordenor.app.ui.player

import androidx.compose.runtime.Immutable
import com.lordenor.app.data.xtream.LiveStream

/** Full UI state of the player screen. */
@Immutable
data class PlayerUiState(
    val channels: List<LiveStream>,
    val index: Int,
    val previousIndex: Int? = null,
    val infoVisible: Boolean = true,
    val layer: Layer = Layer.NONE,
    val volumePercent: Int? = null,
    /** Digits typed so far for direct channel entry. */
    val typedNumber: String = "",
    /** One-shot feedback message. */
    val toast: String? = null,
    /** Connection state; starts as [Connection.Loading]. */
    val connection: Connection = Connection.Loading,
    /** Bumped on every request to play from the start, so playback restarts even on the same channel. */
    val playToken: Int = 0,
) {
    /**
     * Throws when channels is empty or index is outside 0 until channels.size, so both must stay
     * in step.
     */
    val current: LiveStream get() = channels[index]
}
