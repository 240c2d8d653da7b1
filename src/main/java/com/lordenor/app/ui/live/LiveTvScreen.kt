/*
 * Renders a three-column live TV browser: categories with a search field and a settings shortcut,
 * then the channel list, then a detail pane with an optional live preview and an EPG summary. All
 * data comes from the LiveUiState passed in, and every user action goes out through a callback:
 * select category, focus channel, play, retry, search, toggle favorite. A trimmed query of two or
 * more characters switches the channel column to the search results, and initial focus is then
 * pinned to index 0. The detail pane reads state.focusedChannel, not local focus, so it follows
 * the list only when the caller feeds onFocusChannel back into the state.
 */
package com.lordenor.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.brand.Logo
import com.lordenor.app.core.brand.barColor
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.data.xtream.Program
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.ui.BrandLoading
import com.lordenor.app.ui.focusHighlight
import com.lordenor.app.ui.player.EpgSummary
import com.lordenor.app.ui.player.SharedPlayer
import com.lordenor.app.ui.player.overlay.ChannelLogo
import com.lordenor.app.ui.player.overlay.LiveBadge
import com.lordenor.app.ui.player.overlay.NoEpgHint

/**
 * Stateless apart from the list scroll state and a focus requester; focusIndex is clamped to the
 * visible list before use, and the live preview appears only when both player and credentials are
 * given.
 */
@Composable
fun LiveTvScreen(
    state: LiveUiState,
    onSelectCategory: (String) -> Unit,
    onFocusChannel: (LiveStream) -> Unit,
    onPlay: (channels: List<LiveStream>, index: Int) -> Unit,
    onRetry: () -> Unit,
    nowSec: Long,
    /** Item a focar ao entrar. */
    focusIndex: Int = 0,
    /** Preview ao vivo no topo da coluna de detalhe (null = sem preview). */
    player: SharedPlayer? = null,
    credentials: XtreamCredentials? = null,
    onOpenSettings: () -> Unit = {},
    onSearch: (String) -> Unit = {},
    onToggleFavorite: (LiveStream) -> Unit = {},
) {
    val colors = LocalAppColors.current
    // Shared by the scroll effect below and the channel LazyColumn, so scrollToItem moves the same
    // list the user sees.
    val listState = rememberLazyListState()
    // Attached only to the channel row at safeIndex, so requestFocus targets exactly that row.
    val requester = remember { FocusRequester() }

    // Com query ativa (2+ letras), a lista mostra os resultados da busca.
    val searching = state.query.trim().length >= 2
    // The channel column, the initial-focus index and the play callback all use this one list, so
    // the index passed to onPlay always points into what is on screen.
    val list = if (searching) state.searchResults else state.channels
    // Clamps the entry index into the list; for example, focusIndex 12 with 5 channels gives 4.
    // coerceAtLeast(0) keeps the upper bound at 0 for an empty list, because coerceIn(0, -1) would
    // throw.
    val safeIndex = if (searching) 0 else focusIndex.coerceIn(0, (list.size - 1).coerceAtLeast(0))
    // Re-runs whenever the channel list or the target index changes. It scrolls first so the
    // target row is composed and its requester attached. runCatching absorbs the exception
    // requestFocus throws when the requester is not attached, for example while the list is still
    // in a loading or error branch.
    LaunchedEffect(state.channels, safeIndex) {
        if (!searching && state.channels.isNotEmpty()) {
            listState.scrollToItem(safeIndex)
            runCatching { requester.requestFocus() }
        }
    }

    // A Box rather than only the Row, so the loading overlay at the end can be drawn on top of all
    // three columns.
    Box(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxSize()
                .background(colors.background)
                .padding(24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Coluna 1: categorias
            Column(
                Modifier
                    .width(220.dp)
                    .fillMaxHeight()
                    .background(colors.surface, RoundedCornerShape(12.dp))
                    .padding(12.dp)
            ) {
                Logo()
                Spacer(Modifier.height(12.dp))
                LiveSearchField(query = state.query, onQuery = onSearch)
                Spacer(Modifier.height(12.dp))
                Text("Categorias", color = colors.primary, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // weight(1f) lets the category list take the leftover height, which pins the
                // settings shortcut to the bottom of the column.
                LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Category ids are the LazyColumn keys, so they must be unique within
                    // state.categories.
                    items(state.categories, key = { it.id }) { cat ->
                        val selected = cat.id == state.selectedCategoryId
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .focusHighlight(RoundedCornerShape(8.dp))
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (selected) colors.primary.copy(alpha = 0.15f) else Color.Transparent)
                                .clickable {
                                    // Clears the search before switching category; otherwise the
                                    // query would keep the channel column showing search results
                                    // instead of the chosen category.
                                    onSearch("")
                                    onSelectCategory(cat.id)
                                }
                                .padding(10.dp)
                        ) {
                            Text(
                                cat.name,
                                color = if (selected) colors.primary else colors.text,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                }
                // Atalho para Configurações, acessível por D-pad.
                Text(
                    "⚙  Configurações",
                    color = colors.textMuted,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusHighlight(RoundedCornerShape(8.dp))
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = onOpenSettings)
                        .padding(10.dp)
                )
            }

            // Coluna 2: canais (ou estado de erro inline)
            Column(
                Modifier
                    .width(360.dp)
                    .fillMaxHeight()
                    .background(colors.surface, RoundedCornerShape(12.dp))
                    .padding(8.dp)
            ) {
                // Branch order is the priority: an error beats loading, and both are ignored while
                // searching. The search spinner shows only while a search is running. The empty
                // message comes before the list.
                when {
                    // Durante a busca o indicador é local à lista
                    // (o overlay de carregamento abaixo só vale fora da busca).
                    state.error != null && !searching -> ErrorBox(state.error, onRetry)
                    // An empty placeholder only; the full-screen overlay at the end supplies the
                    // visible loading indicator in this case.
                    state.loading && !searching -> Box(Modifier.fillMaxSize())
                    searching && state.searching -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = colors.primary)
                    }
                    // Three messages: no search hits (echoing the trimmed query), an empty
                    // favorites category (checked against FAVORITES_CATEGORY_ID), or an empty
                    // ordinary category.
                    list.isEmpty() -> Text(
                        if (searching) "Nenhum canal encontrado para \"${state.query.trim()}\"."
                        else if (state.selectedCategoryId == FAVORITES_CATEGORY_ID)
                            "Nenhum favorito ainda.\nNo canal, aperte ► e OK na ☆ para favoritar."
                        else "Nenhum canal nesta categoria.",
                        modifier = Modifier.padding(12.dp),
                        color = colors.textMuted,
                    )
                    else -> LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Rows are keyed by streamId, so a streamId must not repeat within the
                        // list; Compose rejects duplicate keys.
                        itemsIndexed(list, key = { _, ch -> ch.streamId }) { index, ch ->
                            val favorite = ch.streamId in state.favoriteIds
                            // The outer Row keeps the star as a separate focus target to the right
                            // of the row, so ► moves from the channel row to its star.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // A row gaining focus reports its channel upward. The tint follows
                                // state.focusedChannel, so the highlight tracks the state rather
                                // than raw focus. A click plays the whole list from this index,
                                // not just the single channel.
                                Row(
                                    Modifier
                                        .weight(1f)
                                        .then(if (index == safeIndex) Modifier.focusRequester(requester) else Modifier)
                                        .onFocusChanged { if (it.isFocused) onFocusChannel(ch) }
                                        .focusHighlight(RoundedCornerShape(8.dp))
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(
                                            if (state.focusedChannel?.streamId == ch.streamId) colors.primary.copy(alpha = 0.15f)
                                            else colors.background
                                        )
                                        .clickable { onPlay(list, index) }
                                        .padding(horizontal = 10.dp, vertical = 9.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    // Número do canal (o que se digita no player) · logo do canal
                                    Text(ch.num.ifEmpty { "${index + 1}" }, color = colors.textMuted, fontSize = 13.sp, modifier = Modifier.width(28.dp))
                                    // The channel number comes from ch.num, falling back to the
                                    // 1-based list position when num is empty, so the third row
                                    // with no number shows "3".
                                    ChannelLogo(ch, 34)
                                    Text(
                                        ch.name,
                                        color = colors.text,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        fontWeight = if (favorite) FontWeight.Bold else FontWeight.Normal,
                                        modifier = Modifier.weight(1f),
                                    )
                                }
                                // Estrela à direita da linha: ► e OK para favoritar.
                                FavoriteStar(favorite) { onToggleFavorite(ch) }
                            }
                        }
                    }
                }
            }

            // Coluna 3: preview ao vivo + detalhes (EPG) do canal em foco.
            Column(
                Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Nothing is drawn in this column until some channel has been focused and reported
                // back through the state.
                val ch = state.focusedChannel
                if (ch != null) {
                    if (player != null && credentials != null) LivePreview(ch, player, credentials)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        ChannelLogo(ch, 48)
                        Text(
                            ch.name,
                            color = colors.text,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        // A filled star next to the title repeats the favorite status; membership
                        // is by streamId in state.favoriteIds.
                        if (ch.streamId in state.favoriteIds) Text("★", color = colors.primary, fontSize = 22.sp)
                    }
                    // A missing map entry passes null, which EpgBlock shows as still loading. That
                    // is different from an entry with no current programme.
                    EpgBlock(programs = state.epg[ch.streamId], nowSec = nowSec)
                    Text(
                        "OK para assistir · ▲▼ para navegar · ► ☆ favoritar",
                        color = colors.textMuted,
                        fontSize = 13.sp,
                    )
                }
            }
        }

        // Indicador global de carregamento: cobre a tela enquanto categorias /
        // canais carregam.
        if (state.loading && !searching) {
            // Drawn last inside the Box so it sits above the Row; at alpha 0.92 the columns
            // beneath show faintly.
            Box(
                Modifier.fillMaxSize().background(colors.background.copy(alpha = 0.92f)),
                contentAlignment = Alignment.Center,
            ) { BrandLoading() }
        }
    }
}

/**
 * Turns a channel's programme list into a summary through EpgSummary.from and shows one of three
 * states: null programs means loading, no current programme shows NoEpgHint, otherwise the current
 * programme with a progress bar and up to three upcoming entries.
 */
@Composable
fun EpgBlock(programs: List<Program>?, nowSec: Long) {
    val colors = LocalAppColors.current
    Column(
        Modifier
            .fillMaxWidth()
            .background(colors.surface, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Null programs skip summarising entirely, so s == null means the data has not arrived. An
        // empty list still yields a summary, whose now decides between the hint and the full view.
        val s = programs?.let { EpgSummary.from(it, nowSec) }
        val now = s?.now
        when {
            s == null -> Text("Carregando programação…", color = colors.textMuted)
            now == null -> NoEpgHint()
            else -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("AGORA", color = colors.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Text(now.timeRange, color = colors.textMuted, fontSize = 12.sp)
                }
                Text(now.title, color = colors.text, fontSize = 18.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Remembered per current programme and passed as a lambda, which the lambda
                // overload of LinearProgressIndicator reads when it draws.
                val progress = remember(now) { { now.progress } }
                LinearProgressIndicator(progress = progress, modifier = Modifier.fillMaxWidth(), color = barColor(), trackColor = colors.surfaceVariant)
                LiveBadge()
                (listOfNotNull(s.next) + s.later).take(3).forEachIndexed { i, p ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // Shows only the start time: "20:00–21:00" gives "20:00". A range without
                        // the en dash is kept whole, and a blank result is replaced by "—".
                        Text(p.timeRange.substringBefore('–').ifBlank { "—" }, color = if (i == 0) colors.primary else colors.textMuted, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        // The first upcoming entry is highlighted and prefixed "A seguir: ". When
                        // s.next is null, the first of s.later takes that position and the label.
                        Text((if (i == 0) "A seguir: " else "") + p.title, color = if (i == 0) colors.text else colors.textMuted, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}

/**
 * Fills the channel column with the error text and a focusable retry button, centred vertically
 * and horizontally.
 */
@Composable
fun ErrorBox(message: String, onRetry: () -> Unit) {
    val colors = LocalAppColors.current
    Column(
        Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = colors.text)
        Button(
            onClick = onRetry,
            modifier = Modifier.focusHighlight(),
            colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = colors.onPrimary),
        ) { Text("Tentar novamente") }
    }
}

/**
 * Campo de busca de canais (D-pad friendly): um "card" que vira campo de texto
 * ao ser clicado, com limpar e IME Search; volta a card ao perder o foco.
 */
@Composable
private fun LiveSearchField(query: String, onQuery: (String) -> Unit) {
    val colors = LocalAppColors.current
    val focusManager = LocalFocusManager.current
    // false shows a clickable card, true shows the real text field; the two never appear together.
    var editing by remember { mutableStateOf(false) }
    // Só fecha a edição depois de o campo ter ganho foco.
    var hadFocus by remember { mutableStateOf(false) }
    // Attached to the text field only, so it exists only while editing is true.
    val fieldRequester = remember { FocusRequester() }
    // Runs after the switch to editing, when the text field is being composed, so focus can move
    // into it for D-pad users; runCatching covers a request made before the requester is attached.
    LaunchedEffect(editing) {
        if (editing) runCatching { fieldRequester.requestFocus() }
    }
    // The card shows the current query or a placeholder, and clicking anywhere but the ✕ enters
    // edit mode.
    if (!editing) {
        Row(
            Modifier
                .fillMaxWidth()
                .focusHighlight(RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp))
                .background(colors.surfaceVariant)
                .clickable { editing = true }
                .padding(horizontal = 10.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = if (query.isBlank()) "🔍  Buscar canal" else "🔍  $query",
                color = if (query.isBlank()) colors.textMuted else colors.text,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The ✕ clears the query without entering edit mode; any non-empty query, even
            // whitespace, shows it.
            if (query.isNotEmpty()) {
                Text("✕", color = colors.textMuted, modifier = Modifier.clickable { onQuery("") }.padding(start = 6.dp))
            }
        }
    } else {
        // Every keystroke goes straight to onQuery, so searching reacts while typing.
        OutlinedTextField(
            value = query,
            onValueChange = onQuery,
            singleLine = true,
            placeholder = { Text("Buscar canal", color = colors.textMuted) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                focusManager.moveFocus(FocusDirection.Right)
                editing = false
            }),
            shape = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colors.text,
                unfocusedTextColor = colors.text,
                focusedBorderColor = colors.primary,
                unfocusedBorderColor = colors.surfaceVariant,
                cursorColor = colors.primary,
            ),
            modifier = Modifier.fillMaxWidth()
                .focusRequester(fieldRequester)
                .onFocusChanged {
                    // hadFocus makes the field ignore an unfocused report that arrives before the
                    // requested focus lands; without it, edit mode could close immediately after
                    // opening.
                    if (it.isFocused) hadFocus = true
                    else if (hadFocus) {
                        // Leaving the field returns to the card, and resetting hadFocus keeps the
                        // next edit session from closing early.
                        editing = false
                        hadFocus = false
                    }
                },
        )
    }
}

/**
 * A 40 dp focusable toggle showing a filled star in the primary colour when favorite, or an
 * outlined muted star otherwise; the click only calls onToggle and the new state must come back
 * through favorite.
 */
@Composable
fun FavoriteStar(favorite: Boolean, onToggle: () -> Unit) {
    val colors = LocalAppColors.current
    Box(
        Modifier
            .size(40.dp)
            .focusHighlight(RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onToggle),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            if (favorite) "★" else "☆",
            color = if (favorite) colors.primary else colors.textMuted,
            fontSize = 22.sp,
        )
    }
}
