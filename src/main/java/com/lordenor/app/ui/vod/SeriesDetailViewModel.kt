/*
 * Loads one series' details from the Xtream source into a single state flow, then attaches saved
 * watch progress and picks the episode to continue from. Construction triggers reload. reload
 * fetches the details and then calls refreshProgress, because refreshProgress and playRequest both
 * read episodes from the details already in state. playRequest turns an episode into a player
 * request whose queue and start position come from that same episode list and from the progress
 * store.
 */
package com.lordenor.app.ui.vod

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.data.progress.Progress
import com.lordenor.app.data.progress.ProgressKeys
import com.lordenor.app.data.progress.WatchProgressStore
import com.lordenor.app.data.xtream.Episode
import com.lordenor.app.data.xtream.SeriesItem
import com.lordenor.app.data.xtream.VodKind
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.data.xtream.XtreamSource
import com.lordenor.app.ui.nav.VodPlayRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SeriesDetailViewModel(
    private val item: SeriesItem,
    private val xtream: XtreamSource,
    private val credentials: XtreamCredentials,
    private val progress: WatchProgressStore,
) : ViewModel() {

    private val _state = MutableStateFlow(SeriesDetailState())
    val state: StateFlow<SeriesDetailState> = _state.asStateFlow()

    init { reload() }

    fun reload() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            try {
                val d = xtream.seriesInfo(credentials, item.id)
                _state.update { it.copy(loading = false, details = d) }
                refreshProgress()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops normally instead of being
                // reported as a load error by the catch below.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = "Não foi possível carregar a série.") }
            }
        }
    }

    fun selectSeason(n: Int) {
        _state.update { it.copy(selectedSeason = n) }
    }

    /** Re-reads saved progress for every episode and re-derives the "continue" episode. */
    fun refreshProgress() {
        val all = allEpisodes()
        val byEp = all.mapNotNull { ep ->
            progress.get(ProgressKeys.episode(ep.id))?.let { ep.id to it }
        }.toMap()
        val cont = continueFrom(all, byEp)
        _state.update { s ->
            s.copy(progress = byEp, continueEpisode = cont,
                selectedSeason = when {
                    // This runs after every refresh and overwrites any season chosen through
                    // selectSeason. With no continue episode, it falls back to the first key in
                    // the seasons map's own order.
                    cont != null -> cont.season
                    else -> s.details?.seasons?.keys?.firstOrNull()
                })
        }
    }

    /** Builds the player request for an episode — queue = the episodes that follow it in the
     *  series. Resumes unless [fromStart]. */
    fun playRequest(ep: Episode, fromStart: Boolean = false): VodPlayRequest {
        val all = allEpisodes()
        val key = ProgressKeys.episode(ep.id)
        // Only progress marked resumable sets the start position. Otherwise, and always when
        // fromStart is true, startMs is 0.
        val saved = progress.get(key)?.takeIf { it.resumable }
        val sub = "T${ep.season} E${ep.number}" + if (ep.title.isNotBlank()) " · ${ep.title}" else ""
        return VodPlayRequest(
            title = "${item.name} · $sub",
            kind = VodKind.EPISODE,
            id = ep.id,
            ext = ep.ext,
            progressKey = key,
            seriesId = item.id,
            queue = all.dropWhile { it.id != ep.id }.drop(1),   // episodes after this one, in order
            startMs = if (fromStart) 0L else (saved?.positionMs ?: 0L),
        )
    }

    /**
     * Seasons are ordered by key, and episodes keep their list order within each season. The queue
     * and the continue choice both depend on this order.
     */
    private fun allEpisodes(): List<Episode> =
        _state.value.details?.seasons.orEmpty().toSortedMap().values.flatten()

    private fun continueFrom(all: List<Episode>, byEp: Map<String, Progress>): Episode? {
        if (all.isEmpty()) return null
        val last = progress.lastEpisode(item.id)
        // An id that is absent from the list gives -1, which becomes null, so the first episode is
        // chosen.
        val lastIdx = last?.let { id -> all.indexOfFirst { it.id == id } }?.takeIf { it >= 0 }
        return if (lastIdx != null) {
            val lastEp = all[lastIdx]
            // With episodes [e1, e2, e3]: if e2 was last and is finished, e3 is chosen. If e3 was
            // last and is finished, there is no next episode, so e3 is kept.
            if (byEp[lastEp.id]?.finished == true) all.getOrNull(lastIdx + 1) ?: lastEp else lastEp
        } else all.first()
    }
}
