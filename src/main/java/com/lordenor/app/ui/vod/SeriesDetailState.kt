/*
 * Series detail screen state, which starts as loading. Progress is keyed by episode id, and
 * EpisodeItemContent and SeasonItemContent read this state for each row.
 */
package com.lordenor.app.ui.vod

import com.lordenor.app.data.progress.Progress
import com.lordenor.app.data.xtream.Episode
import com.lordenor.app.data.xtream.SeriesDetails

data class SeriesDetailState(
    val loading: Boolean = true,
    val details: SeriesDetails? = null,
    val error: String? = null,
    val selectedSeason: Int? = null,
    val continueEpisode: Episode? = null,
    val progress: Map<String, Progress> = emptyMap(),
)
