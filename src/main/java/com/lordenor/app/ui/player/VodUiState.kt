/*
 * Holds one immutable snapshot of player screen state, including position and duration in
 * milliseconds, on-screen flags and an optional next Episode.
 */
package com.lordenor.app.ui.player

import com.lordenor.app.data.xtream.Episode

/**
 * Defaults give a fresh start: playing and buffering with controls shown, zero position and
 * duration, and no error.
 */
data class VodUiState(
    val title: String,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val playing: Boolean = true,
    val controlsVisible: Boolean = true,
    val buffering: Boolean = true,
    val error: Boolean = false,
    val nextEpisode: Episode? = null,
    val nextInSec: Int? = null,
    val layerMenu: Boolean = false,
)
