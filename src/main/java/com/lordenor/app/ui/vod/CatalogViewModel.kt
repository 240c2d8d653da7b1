package com.lordenor.app.ui.vod

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lordenor.app.data.progress.FavoritesStore
import com.lordenor.app.data.progress.ProgressKeys
import com.lordenor.app.data.progress.WatchProgressStore
import com.lordenor.app.data.xtream.LiveCategory
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.data.xtream.XtreamSource

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** View model for one VOD-like surface (selected via its [kind]). */
class CatalogViewModel(
    private val kind: CatalogKind,
    private val xtream: XtreamSource,
    private val credentials: XtreamCredentials,
    private val favorites: FavoritesStore,
    private val progress: WatchProgressStore,
    private val compute: CoroutineDispatcher = Dispatchers.Default,
) : ViewModel() {

    private val _state = MutableStateFlow(CatalogUiState())
    val state: StateFlow<CatalogUiState> = _state.asStateFlow()

    private var job: Job? = null
    private var searchJob: Job? = null
    private var rowsJob: Job? = null

    init { load() }

    /** Load the whole catalog for [kind] and build the rows off the main thread. */
    fun load() {
        // Cancels any load still running so an older result cannot overwrite the state of this
        // newer one.
        job?.cancel()
        _state.update { it.copy(loading = true, error = null) }
        job = viewModelScope.launch {
            try {
                val isMovies = kind == CatalogKind.MOVIES
                val (categories, all) = withContext(compute) {
                    val cats = (if (isMovies) xtream.vodCategories(credentials)
                                else xtream.seriesCategories(credentials)).distinctBy { it.id }
                    val items = if (isMovies) xtream.vodStreams(credentials, null).distinctBy { it.id }
                        .map { CatalogItem(it.id, it.name, it.poster, it.rating, it, it.categoryId, it.added) }
                    else xtream.series(credentials, null).distinctBy { it.id }
                        .map { CatalogItem(it.id, it.name, it.poster, it.rating, it, it.categoryId, it.added) }
                    cats to items
                }
                val rows = withContext(compute) { buildRows(all, categories) }
                // A rebuild started on the old catalog must not land after the new one.
                rowsJob?.cancel()
                _state.update {
                    // focused becomes the first item of the first row, or null when there are no
                    // rows.
                    it.copy(loading = false, categories = categories, all = all, rows = rows,
                        focused = rows.firstOrNull()?.items?.firstOrNull())
                }
                // A query typed while the catalog loaded is searched again in the loaded catalog.
                if (_state.value.query.isNotBlank()) setQuery(_state.value.query)
            } catch (e: CancellationException) {
                // Rethrown so a load cancelled by a newer load() or by the scope ending is not
                // reported as an error.
                throw e
            } catch (e: Exception) {
                // Any other failure ends loading with a fixed message; the exception itself is not
                // kept.
                _state.update { it.copy(loading = false, error = "Não foi possível carregar.") }
            }
        }
    }

    /** Rebuild the rows from the already loaded catalog (favorites, watch progress and sort). */
    fun refreshPersonal() {
        val s = _state.value
        // Nothing to rebuild before a load has filled the catalog.
        if (s.all.isEmpty()) return
        // A newer rebuild cancels the previous one, so an older sort or catalog never lands last.
        rowsJob?.cancel()
        rowsJob = viewModelScope.launch {
            val rows = withContext(compute) { buildRows(s.all, s.categories) }
            _state.update { it.copy(rows = rows) }
        }
    }

    fun setQuery(q: String) {
        _state.update { it.copy(query = q) }
        // A newer query cancels the previous search, so stale results never land after fresh ones.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val all = _state.value.all
            val results = withContext(compute) {
                // The sort is read inside the search, so a rerun from setSort picks up the new
                // mode.
                CatalogEngine.sort(CatalogEngine.search(all, q), _state.value.sort)
            }
            _state.update { it.copy(results = results) }
        }
    }

    fun setSort(mode: SortMode) {
        _state.update { it.copy(sort = mode) }
        refreshPersonal()
        // Results are sorted when the search runs, so a sort change reruns the current query; a
        // blank query has no results to resort.
        if (_state.value.query.isNotBlank()) setQuery(_state.value.query)
    }

    fun focus(item: CatalogItem) { _state.update { it.copy(focused = item) } }

    /** Titles similar to [item]. */
    fun similarTo(item: CatalogItem): List<CatalogItem> = CatalogEngine.similar(_state.value.all, item)

    // ---- row assembly ----

    private fun buildRows(all: List<CatalogItem>, cats: List<LiveCategory>): List<CatalogRow> {
        val base = CatalogEngine.rows(
            all = all,
            categories = cats,
            favorites = favorites.ids.value,
            continueIds = continueIds(all),
        )
        val sort = _state.value.sort
        // Apply the active sort to every row except those with a "special-" id, which keep their order.
        return base.map { row ->
            if (row.id.startsWith("special-")) row else row.copy(items = CatalogEngine.sort(row.items, sort))
        }
    }

    /** Ids of items with watch progress, most recent first (movies: resumable progress, series: last watched episode). */
    private fun continueIds(all: List<CatalogItem>): List<String> {
        return if (kind == CatalogKind.MOVIES) {
            all.mapNotNull { item ->
                val p = progress.get(ProgressKeys.movie(item.id))
                // Movies with progress that is not resumable are left out of the continue list.
                if (p != null && p.resumable) item.id to p.updatedAt else null
            }.sortedByDescending { it.second }.map { it.first }
        } else {
            all.mapNotNull { item ->
                val lastEp = progress.lastEpisode(item.id) ?: return@mapNotNull null
                val p = progress.get(ProgressKeys.episode(lastEp))
                // Series with a last episode but no stored progress get 0 and sort after every
                // dated entry.
                item.id to (p?.updatedAt ?: 0L)
            }.sortedByDescending { it.second }.map { it.first }
        }
    }
}
