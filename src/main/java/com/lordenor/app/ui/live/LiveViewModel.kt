/*
 * Loads live-TV categories and channels from an Xtream source into a single LiveUiState flow, and
 * puts a client-built favorites tab in front of the API categories. load picks a starting tab and
 * hands it to loadCategory, which fetches or reuses a category's channels, focuses the first one
 * and requests its short EPG. selectCategory cancels its previous job before starting another, so
 * a slower earlier tab cannot overwrite a newer one. Search and the favorites tab both filter one
 * full channel list, fetched once and held in allChannels. Each stream id is recorded in
 * epgRequested, so a channel's EPG is requested at most once per view model.
 */
package com.lordenor.app.ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.data.progress.FavoritesStore
import com.lordenor.app.data.progress.InMemoryFavoritesStore
import com.lordenor.app.data.xtream.LiveCategory
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.data.xtream.XtreamSource
import com.lordenor.app.ui.vod.CatalogEngine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Pseudo-category id used for the favorites list. */
const val FAVORITES_CATEGORY_ID = "__favoritos__"

/**
 * Live TV: categories rail -> channel list (lazy) + on-focus EPG.
 *
 * Pins ★: a categoria sintética "__favoritos__" é montada no cliente,
 * filtrando o catálogo local pelos IDs favoritos.
 */
class LiveViewModel(
    private val xtream: XtreamSource,
    private val credentials: XtreamCredentials,
    private val favorites: FavoritesStore = InMemoryFavoritesStore(),
) : ViewModel() {

    private val _state = MutableStateFlow(
        LiveUiState()
    )
    val state: StateFlow<LiveUiState> = _state.asStateFlow()

    /**
     * Keyed by API category id and never evicted; the favorites tab bypasses it.
     */
    private val channelCache = mutableMapOf<String, List<LiveStream>>()
    /**
     * Null until the first full fetch succeeds; search and the favorites tab share it.
     */
    private var allChannels: List<LiveStream>? = null
    /**
     * Never cleared, so an id stays here even when its fetch failed.
     */
    private val epgRequested = mutableSetOf<String>()
    private var searchJob: Job? = null
    private var categoryJob: Job? = null

    /**
     * favoriteIds is seeded before load runs, so the first emitted state already shows the saved
     * pins.
     */
    init {
        // Estado inicial já com os favoritos salvos.
        _state.update { it.copy(favoriteIds = favorites.ids.value) }
        load()
    }

    /**
     * Alterna ★ sem refazer nada de rede. Na aba "Favoritos" a lista atual
     * é refiltrada localmente pelos pins.
     */
    fun toggleFavorite(channel: LiveStream) {
        favorites.toggle(channel.streamId)
        val next = favorites.ids.value
        // On the favorites tab, filtering the current list can only drop channels that were
        // unpinned. A channel pinned here is not added until the tab is rebuilt by loadCategory.
        _state.update { s ->
            val onFavoritos = s.selectedCategoryId == FAVORITES_CATEGORY_ID
            s.copy(
                favoriteIds = next,
                channels = if (onFavoritos) {
                    s.channels.filter { it.streamId in next }
                } else {
                    s.channels
                },
            )
        }
    }

    /**
     * A null category id asks the source for every live stream. distinctBy keeps the first entry
     * per streamId, and the result is cached for later calls.
     */
    private suspend fun allChannels(): List<LiveStream> =
        allChannels ?: xtream.liveStreams(credentials, null).distinctBy { it.streamId }
            .also { allChannels = it }

    fun load() {
        // Set synchronously, before the coroutine starts, so the UI shows loading at once.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            try {
                // Aba sintética de favoritos na frente das categorias da API (sem duplicatas).
                val fav = LiveCategory(FAVORITES_CATEGORY_ID, "\u2b50 Favoritos")
                // Favorites always sits at index 0 and API categories start at index 1. Duplicate
                // category ids keep their first occurrence.
                val cats = listOf(fav) +
                    xtream.liveCategories(credentials).distinctBy { it.id }
                _state.update { it.copy(categories = cats) }
                // Pins viram a aba padrão quando houver algum.
                val first = if (favorites.ids.value.isNotEmpty()) {
                    cats.first()
                } else {
                    cats.getOrNull(1) // pula a aba Favoritos quando vazia
                } ?: run {
                    _state.update { it.copy(channels = emptyList(), loading = false) }
                    return@launch
                }
                // loadCategory sets selectedCategoryId itself, so load does not need to set it.
                loadCategory(first.id)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation ends the coroutine instead of being shown as a
                // load error.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = "Não foi possível carregar os canais.") }
            }
        }
    }

    fun selectCategory(id: String) {
        // Reselecting the shown tab is ignored only once it has finished loading; while it is
        // still loading, the load restarts.
        if (id == _state.value.selectedCategoryId && !_state.value.loading) return
        categoryJob?.cancel() // troca rápida de aba não pode escrever resultado stale
        // The tab is marked selected before the fetch, so it highlights immediately.
        _state.update { it.copy(selectedCategoryId = id, loading = true, error = null) }
        categoryJob = viewModelScope.launch {
            try {
                loadCategory(id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = "Não foi possível carregar os canais.") }
            }
        }
    }

    fun search(q: String) {
        _state.update { it.copy(query = q) }
        searchJob?.cancel()
        // Normalized needles shorter than 2 characters clear the results. For example, "a " trims
        // to length 1. The old job is already cancelled, so it cannot repopulate the results.
        val needle = CatalogEngine.normalize(q.trim())
        if (needle.length < 2) {
            _state.update { it.copy(searchResults = emptyList(), searching = false) }
            return
        }
        searchJob = viewModelScope.launch {
            try {
                // indicador só na 1ª carga (depois é cache em memória; tecla não pisca)
                if (allChannels == null) _state.update { it.copy(searching = true) }

                val all = allChannels()
                // The sequence stops scanning once 80 matches are found.
                val out = all.asSequence()
                    .filter { CatalogEngine.normalize(it.name).contains(needle) }
                    .take(80)
                    .toList()
                _state.update { it.copy(searchResults = out, searching = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed search just empties the results and sets no error.
                _state.update { it.copy(searchResults = emptyList(), searching = false) }
            }
        }
    }

    fun focusChannel(channel: LiveStream) {
        _state.update { it.copy(focusedChannel = channel) }
        requestEpg(channel.streamId)
    }

    fun requestEpg(streamId: String) {
        // add returns false when the id is already present, whether its fetch is in flight or
        // finished.
        if (!epgRequested.add(streamId)) return // in-flight/"tried"
        viewModelScope.launch {
            val rows = try {
                xtream.shortEpg(credentials, streamId, 5)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failure is stored as an empty list. Because the id stays in epgRequested, it
                // is not retried.
                emptyList()
            }
            // This merges by key, replacing any earlier entry for the same id.
            _state.update { it.copy(epg = it.epg + (streamId to rows)) }
        }
    }

    /**
     * A fetch failure propagates to the caller, and both callers catch it to set the error.
     */
    private suspend fun loadCategory(id: String) {
        _state.update { it.copy(loading = true, error = null, selectedCategoryId = id) }
        val list = if (id == FAVORITES_CATEGORY_ID) {
            // aba sintética: só o cliente monta (filtra o catálogo local pelos pins)
            val favIds = favorites.ids.value
            // Uses the pin set as it stands at this moment.
            allChannels().filter { it.streamId in favIds }
        } else {
            // getOrPut stores a value only when the fetch succeeds, because an exception leaves
            // before the insert.
            channelCache.getOrPut(id) { xtream.liveStreams(credentials, id).distinctBy { it.streamId } }
        }
        // Focus resets to the first channel. With an empty list it becomes null and no EPG is
        // requested.
        _state.update { it.copy(channels = list, loading = false, focusedChannel = list.firstOrNull()) }
        list.firstOrNull()?.let { requestEpg(it.streamId) }
    }
}
