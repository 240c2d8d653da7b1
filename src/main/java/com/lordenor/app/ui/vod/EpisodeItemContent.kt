/*
 * Draws one episode row of a lazy list by index. It looks up the episode's saved progress and
 * whether it is the episode to continue, then passes these to EpisodeRow with a fallback image and
 * a play action.
 */
package com.lordenor.app.ui.vod

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lordenor.app.data.xtream.Episode
import com.lordenor.app.data.xtream.SeriesItem

class EpisodeItemContent(
    private val items: List<Episode>,
    private val state: SeriesDetailState,
    private val onPlay: (Episode) -> Unit,
    private val item: SeriesItem,
) {
    @Composable
    operator fun invoke(
        it: LazyItemScope,
        i: Int,
    ) {
        val episode = items[i]
        val progress = state.progress[episode.id]
        // Keyed on onPlay and episode, so recomposition reuses the same click object until either
        // one changes.
        val onClick = remember(onPlay, episode) { EpisodePlayAction(onPlay, episode) }
        EpisodeRow(
            episode,
            progress?.fraction ?: 0f,
            episode.id == state.continueEpisode?.id,
            // Without an episode image, fall back to the series backdrop, then the poster.
            episode.image.ifBlank {
                state.details?.backdrop?.takeIf { it.isNotBlank() } ?: item.poster
            },
            onClick,
        )
    }
}
