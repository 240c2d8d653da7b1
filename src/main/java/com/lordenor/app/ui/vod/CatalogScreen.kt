package com.lordenor.app.ui.vod

import android.content.Context
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.net.NetState
import com.lordenor.app.ui.BrandLoading
import com.lordenor.app.ui.focusHighlight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tela do catálogo VOD: barra superior com busca e ordenação, backdrop com o item em foco,
 * fileiras e grade de resultados da busca.
 */
@Composable
fun CatalogScreen(
    title: String,
    state: CatalogUiState,
    isTv: Boolean,
    net: NetState,
    onQuery: (String) -> Unit,
    onSort: (SortMode) -> Unit,
    onFocus: (CatalogItem) -> Unit,
    onOpen: (CatalogItem) -> Unit,
    onRetry: () -> Unit,
    onSupport: (() -> Unit)?,
    onSettings: (() -> Unit)? = null,
) {
    val c = LocalAppColors.current
    val fullRowFocus = remember { FocusRequester() }

    // Keyed on whether rows exist, not on the rows, so it runs again only when the catalog goes
    // from empty to filled. The 100 ms delay gives the first shelf time to compose and attach its
    // focus requester, and runCatching absorbs the failure if it still isn't attached.
    LaunchedEffect(state.rows.isNotEmpty()) {
        if (isTv && state.rows.isNotEmpty()) {
            delay(100)
            runCatching { fullRowFocus.requestFocus() }
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize().background(c.background)) {
        val compact = maxWidth < 600.dp

        // Backdrop ao fundo, trocando com o item em foco; desligado em telas estreitas.
        if (!compact) FocusedBackdrop(state.focused?.poster.orEmpty())

        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            CatalogTopBar(
                title = title,
                query = state.query,
                onQueryChange = onQuery,
                sort = state.sort,
                onSortChange = onSort,
                net = net,
                onHelp = onSupport,
                compact = compact,
                isTv = isTv,
                onSettings = onSettings,
            )
            Box(Modifier.weight(1f)) {
                when {
                    // The error takes priority over loading, search and rows. A retry button stays
                    // reachable even while loading is set.
                    state.error != null -> Column(
                        Modifier.align(Alignment.Center),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(state.error, color = c.text)
                        Button(
                            onClick = onRetry,
                            colors = ButtonDefaults.buttonColors(containerColor = c.primary, contentColor = c.onPrimary),
                            modifier = Modifier.focusHighlight(),
                        ) { Text("Tentar novamente") }
                    }
                    // Nothing is drawn here. The overlay at the end of the outer box is drawn
                    // last, so it covers the top bar as well.
                    state.loading -> Unit // tela cheia de loading já cobre a tela
                    // The search grid replaces the rows only once the trimmed query has at least 2
                    // characters. A single character still shows the shelves.
                    state.query.trim().length >= 2 -> {
                        if (state.results.isEmpty()) {
                            Text(
                                "Nada encontrado para \"${state.query}\".",
                                color = c.textMuted,
                                modifier = Modifier.align(Alignment.Center),
                            )
                        } else {
                            LazyVerticalGrid(
                                columns = GridCells.Adaptive(if (compact) 110.dp else 140.dp),
                                contentPadding = PaddingValues(24.dp),
                                verticalArrangement = Arrangement.spacedBy(28.dp),
                                horizontalArrangement = Arrangement.spacedBy(if (compact) 14.dp else 26.dp),
                            ) {
                                // Item ids must be unique within the results, because the lazy
                                // grid rejects duplicate keys.
                                items(state.results.size, key = { state.results[it].id }) {
                                    CatalogGridItemContent(state.results, onFocus, onOpen)(this, it)
                                }
                            }
                        }
                    }
                    state.rows.isEmpty() -> Text(
                        "Nenhum título disponível.",
                        color = c.textMuted,
                        modifier = Modifier.align(Alignment.Center),
                    )
                    else -> {
                        val listState = rememberLazyListState()
                        val scope = rememberCoroutineScope()
                        // Foco por fileira (recriado se a lista muda de tamanho).
                        val rowFocus = remember(state.rows.size) { List(state.rows.size) { FocusRequester() } }
                        // Kept across recompositions so the next row change can cancel the job
                        // still in flight.
                        val rowJob = remember { mutableStateOf<Job?>(null) }
                        LazyColumn(
                            state = listState,
                            contentPadding = PaddingValues(bottom = 40.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                        // Row ids must be unique for the same reason. The index also selects the
                        // matching requester in rowFocus.
                        // Só a primeira fileira recebe o foco inicial (RowItems).
                        items(state.rows.size, key = { state.rows[it].id }) {
                            CatalogRowItem(
                                state.rows, c, compact, rowFocus, state, this@Box, scope, listState,
                                onFocus, onOpen, rowJob, fullRowFocus,
                            )(this, it)
                        }
                        }
                    }
                }
            }
        }

        // Placed after the column so it is drawn on top of everything else in the box.
        if (state.loading) Box(Modifier.fillMaxSize().background(c.background), contentAlignment = Alignment.Center) {
            BrandLoading()
        }
    }

}

/**
 * Leva o foco para a fileira [i] e rola a lista até ela. Devolve false se [i] estiver fora
 * das fileiras.
 */
internal fun goRow(
    state: CatalogUiState,
    boxScope: BoxScope,
    scope: CoroutineScope,
    rowFocus: List<FocusRequester>,
    rowJob: MutableState<Job?>,
    listState: LazyListState,
    i: Int,
): Boolean {
    // Out of range means above the first or below the last row. Nothing is scrolled and no running
    // job is cancelled.
    if (i !in state.rows.indices) return false
    // Tenta o foco de imediato; a fileira pode ainda não estar composta.
    val focused = runCatching { rowFocus[i].requestFocus() }.isSuccess
    // Cancels any earlier scroll or focus retry so that rapid row changes don't leave two jobs
    // fighting over the list. Only the most recent target row is pursued.
    rowJob.value?.cancel()
    rowJob.value = scope.launch {
        if (!focused) {
            // Fileira ainda não composta: rola até ela sem animação e tenta o foco por alguns quadros.
            listState.scrollToItem(i)
            // Each failed attempt waits 30 ms, so the retries give up after about 10 × 30 = 300
            // ms. After that the animated scroll still runs, even if focus never landed.
            repeat(10) {
                if (!runCatching { rowFocus[i].requestFocus() }.isSuccess) delay(30)
            }
        }
        // Depois, rola animado até a fileira.
        listState.animateScrollToItem(i)
    }
    return true
}

/**
 * Backdrop atrás do catálogo com o pôster do item em foco, esmaecido e coberto por um
 * gradiente vertical no tom do fundo. Espera 300ms antes de trocar, pra não piscar durante
 * a navegação rápida.
 */
@Composable
private fun FocusedBackdrop(poster: String) {
    val c = LocalAppColors.current
    // Starts with the current poster so the first image shows without waiting. A new poster
    // restarts the effect, which cancels the pending delay, so only a poster held for 300 ms is
    // ever shown.
    var shown by remember { mutableStateOf(poster) }
    LaunchedEffect(poster) {
        delay(300)
        shown = poster
    }
    val context: Context = LocalContext.current
    Crossfade(targetState = shown, animationSpec = tween(450), label = "fundo") { url ->
        if (url.isNotBlank()) {
            AsyncImage(
                model = ImageRequest.Builder(context).data(url).size(480).build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize().alpha(0.55f),
                contentScale = ContentScale.Crop,
            )
        }
    }
    // Gradiente vertical no tom do fundo: mais transparente no topo, quase opaco embaixo.
    Box(
        Modifier.fillMaxSize().background(
            Brush.verticalGradient(
                listOf(
                    c.background.copy(alpha = 0.25f),
                    c.background.copy(alpha = 0.55f),
                    c.background.copy(alpha = 0.9f),
                ),
            ),
        ),
    )
}
