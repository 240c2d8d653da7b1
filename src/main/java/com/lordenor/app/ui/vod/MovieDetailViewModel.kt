/*
 * Loads a movie's details from the Xtream source when created and keeps them, with its saved watch
 * progress, in one state flow. reload marks loading, reads progress at once, then fetches details
 * in viewModelScope. playRequest reads the current state, so before the details arrive it falls
 * back to the item's ext.
 */
package com.lordenor.app.ui.vod

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.data.progress.ProgressKeys
import com.lordenor.app.data.progress.WatchProgressStore
import com.lordenor.app.data.xtream.VodItem
import com.lordenor.app.data.xtream.VodKind
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.data.xtream.XtreamSource
import com.lordenor.app.ui.nav.VodPlayRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Filme: carrega o detalhe via Xtream sob demanda e expõe o `Progress` existente desta chave.
 */
class MovieDetailViewModel(
    private val item: VodItem,
    private val xtream: XtreamSource,
    private val credentials: XtreamCredentials,
    private val progress: WatchProgressStore,
) : ViewModel() {

    private val _state = MutableStateFlow(MovieDetailState())
    val state = _state.asStateFlow()

    /**
     * One key, built from the item id, is used both to read the resume point and as the request's
     * progressKey.
     */
    private val key = ProgressKeys.movie(item.id)

    init { reload() }

    fun reload() {
        // Details already loaded are kept, so a failed reload shows the error next to the old
        // details.
        _state.update { it.copy(loading = true, error = null) }
        refreshProgress()
        viewModelScope.launch {
            // Cancellation is rethrown so the coroutine stops without setting an error. Any other
            // exception becomes a fixed message.
            try {
                val details = xtream.vodInfo(credentials, item.id)
                _state.update { it.copy(loading = false, details = details) }
            } catch (e: CancellationException) { throw e } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = "Detalhes indisponíveis.") }
            }
        }
    }

    fun refreshProgress() {
        // Only resumable entries are kept. Otherwise resume is null and playRequest starts at 0.
        _state.update { it.copy(resume = progress.get(key)?.takeIf { x -> x.resumable }) }
    }

    /** Monta o pedido de reprodução — container do detalhe ou do item; retomar = posição salva. */
    fun playRequest(fromStart: Boolean): VodPlayRequest = VodPlayRequest(
        title = item.name,
        kind = VodKind.MOVIE,
        id = item.id,
        ext = _state.value.details?.ext?.takeIf { it.isNotBlank() } ?: item.ext,
        progressKey = key,
        startMs = if (fromStart) 0L else (_state.value.resume?.positionMs ?: 0L),
    )
}
