/*
 * Builds a movie detail page from a VodItem and its MovieDetailState, preferring loaded details
 * over the catalog item's own extension, backdrop and rating. The hero gets playback URLs built
 * from the credentials only after loading ends, along with a resume position. Every play button
 * goes through onPlay with a fromStart flag. When a player exists, a resolution menu slides in
 * from the right and Back closes it. SimilarRow adds related posters below and draws nothing for
 * an empty list.
 */
package com.lordenor.app.ui.vod

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.data.xtream.VodItem
import com.lordenor.app.data.xtream.VodKind
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.ui.player.SharedPlayer
import com.lordenor.app.ui.player.overlay.PlayerMenu
import com.lordenor.app.ui.player.overlay.formatTime

/** Movie details: backdrop, metadata, plot, play actions and a resolution menu. */
@Composable
fun MovieDetailScreen(
    item: VodItem,
    state: MovieDetailState,
    player: SharedPlayer?,
    credentials: XtreamCredentials,
    favorite: Boolean,
    onToggleFavorite: () -> Unit,
    similar: List<CatalogItem>,
    onOpenSimilar: (CatalogItem) -> Unit,
    onPlay: (fromStart: Boolean) -> Unit,
) {
    val colors = LocalAppColors.current
    val requester = remember { FocusRequester() }
    var showMenu by remember { mutableStateOf(false) }

    // Keyed on loading and on whether a resume point exists, so focus moves to the primary button
    // when loading ends and again when the resume point appears or disappears. runCatching absorbs
    // the exception requestFocus throws if the requester is not yet attached.
    LaunchedEffect(state.loading, state.resume != null) {
        if (!state.loading) runCatching { requester.requestFocus() }
    }
    // Enabled only while the menu is open, so Back closes the menu first and otherwise passes to
    // outer handlers.
    BackHandler(enabled = showMenu) { showMenu = false }

    val details = state.details
    // A blank extension in the details counts as missing and falls back to item.ext.
    val ext = details?.ext?.ifBlank { null } ?: item.ext

    BoxWithConstraints(Modifier.fillMaxSize().background(colors.background)) {
        val narrow = maxWidth < 600.dp // phone-sized width
        val backdrop = details?.backdrop?.ifBlank { null } ?: item.poster
        DetailBackdrop(backdrop)

        // Narrow screens get tighter spacing and vertical scrolling.
        Column(
            Modifier.statusBarsPadding()
                .padding(horizontal = if (narrow) 16.dp else 48.dp, vertical = if (narrow) 20.dp else 24.dp)
                .then(if (narrow) Modifier.verticalScroll(rememberScrollState()) else Modifier),
            verticalArrangement = Arrangement.spacedBy(if (narrow) 18.dp else 14.dp),
        ) {
            // Missing or blank parts are dropped before joining, and release date wins over year.
            // For example, country "BR", year "2020", no rating in details and item rating "7.5"
            // give "BR  |  2020  |  ★ 7.5", plus the duration when formatDuration returns
            // non-blank text.
            val meta = listOfNotNull(
                details?.country?.ifBlank { null },
                details?.releaseDate?.ifBlank { null } ?: details?.year?.ifBlank { null },
                details?.let { formatDuration(it.durationSecs) }?.ifBlank { null },
                (details?.rating?.ifBlank { null } ?: item.rating.ifBlank { null })?.let { "★ $it" },
            ).joinToString("  |  ")
            // Genres split on commas or slashes, so "Ação, Drama/Crime" becomes [Ação, Drama,
            // Crime]. Null details give an empty list.
            val genres = (details?.genre ?: "").split(',', '/').map { it.trim() }.filter { it.isNotBlank() }
            val director = details?.director ?: ""
            val cast = details?.cast ?: ""
            val plot = details?.plot ?: ""
            // No URLs are built while loading, so the hero never receives URLs made with the
            // item's extension before the details' extension is known.
            val urls = if (state.loading) emptyList() else credentials.vodUrls(VodKind.MOVIE, item.id, ext)
            val resume = state.resume
            // Without a resume point the hero is given 60_000 ms as its position. Its click calls
            // onPlay with fromStart true exactly when there is no resume point.
            DetailHero(item.name, meta, genres, director, cast, plot, backdrop, narrow,
                player, urls, resume?.positionMs ?: 60_000L) { onPlay(state.resume == null) }

            state.error?.let { Text(it, color = colors.textMuted) }
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // Resume is primary when present; "Do início" restarts from the beginning.
                PrimaryAction(resume?.let { "↻ Continuar de ${formatTime(it.positionMs)}" } ?: "⛶  Tela cheia",
                    { onPlay(resume == null) }, Modifier.focusRequester(requester))
                // Shown only when there is a resume point, and it always restarts from the
                // beginning.
                if (resume != null) SecondaryAction("Do início", { onPlay(true) })
                SecondaryAction("⇄ Resolução", { showMenu = true })
                SecondaryAction(if (favorite) "★ Favorito" else "☆ Favorito", onToggleFavorite)
            }

            SimilarRow(similar, narrow, onOpenSimilar)
        }

        // The menu is composed only with a player, since it reads the player's resize flow and
        // ExoPlayer.
        if (player != null) {
            AnimatedVisibility(
                visible = showMenu,
                modifier = Modifier.align(Alignment.CenterEnd),
                enter = slideInHorizontally { it },
                exit = slideOutHorizontally { it },
            ) {
                // Collecting the resize flow keeps the menu's selected mode in step with
                // player.setResize.
                val mode by player.resize.collectAsState()
                PlayerMenu(player.exo, mode, player::setResize)
            }
        }
    }
}

/**
 * Horizontal strip of related catalog posters, with spacing and poster width switched by narrow.
 */
@Composable
fun SimilarRow(items: List<CatalogItem>, narrow: Boolean, onOpen: (CatalogItem) -> Unit) {
    // An empty list draws nothing, not even the heading.
    if (items.isEmpty()) return
    val colors = LocalAppColors.current
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Você também pode gostar", color = colors.text, fontSize = 18.sp,
            fontWeight = FontWeight.Bold)
        LazyRow(contentPadding = PaddingValues(top = 18.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(if (narrow) 14.dp else 24.dp)) {
            // Items are keyed by id, and LazyRow requires keys to be unique within the list.
            items(items, key = { it.id }) { s ->
                Poster(s, {}, { onOpen(s) }, Modifier.width(if (narrow) 100.dp else 92.dp))
            }
        }
    }
}
