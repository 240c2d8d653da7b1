package com.lordenor.app.ui.nav

import com.lordenor.app.data.xtream.Episode
import com.lordenor.app.data.xtream.VodKind

/**
 * Immutable VOD playback request.
 */
data class VodPlayRequest(
    val title: String,
    val kind: VodKind,
    val id: String,
    val ext: String,
    val progressKey: String,
    val seriesId: String? = null,
    val queue: List<Episode> = emptyList(),
    val startMs: Long = 0L,
)
