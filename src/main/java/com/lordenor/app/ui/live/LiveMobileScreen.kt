/*
 * Renders the phone live-TV screen from a LiveUiState that the caller owns, and reports each user
 * action back through callbacks instead of changing that state itself. The only local state is
 * whether the category dropdown is open. The selected category, search text, lists, and loading
 * and error flags all come from the state. Picking a category clears the search first and then
 * selects. The channel area shows exactly one of six outcomes: search spinner, no-results text,
 * error box, loading animation, empty-category text or the channel list.
 */
package com.lordenor.app.ui.live

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.ui.BrandLoading
import com.lordenor.app.ui.home.GearIcon

// "Ao Vivo" phone screen: settings gear, category dropdown, channel search and the channel list.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LiveMobileScreen(
    state: LiveUiState,
    onSelectCategory: (categoryId: String) -> Unit,
    onRequestEpg: (streamId: String) -> Unit,
    onPlay: (channels: List<LiveStream>, index: Int) -> Unit,
    onRetry: () -> Unit,
    nowSec: Long,
    onOpenSettings: () -> Unit = {},
    onSearch: (query: String) -> Unit = {},
    onToggleFavorite: (LiveStream) -> Unit = {},
) {
    // Theme colors come from a composition local, so this screen follows whatever palette the
    // surrounding provider supplies.
    val colors = LocalAppColors.current

    // statusBarsPadding keeps the header from sitting under the system status bar, and everything
    // else stacks vertically below it.
    Column(Modifier.fillMaxSize().background(colors.background).statusBarsPadding()) {
        // The title takes weight 1f, so it absorbs the spare width and pushes the gear to the
        // right edge.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text(
                "Ao Vivo",
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                color = colors.text,
                modifier = Modifier.weight(1f).padding(horizontal = 16.dp, vertical = 12.dp),
            )
            // clickable comes before padding, so the padded area around the 42dp gear is part of
            // the tap target too.
            GearIcon(
                Modifier.clickable { onOpenSettings() }.padding(horizontal = 12.dp, vertical = 8.dp),
                size = 42.dp,
            )
        }

        // Category selector.
        var menuOpen by remember { mutableStateOf(false) }
        // This is null when no category matches the selected id, for example before categories
        // arrive, and the field then falls back to the "Categorias" label.
        val selectedCat = state.categories.firstOrNull { it.id == state.selectedCategoryId }
        // The Box anchors the dropdown to this selector row, so the menu opens at the row's
        // position.
        Box(Modifier.padding(horizontal = 16.dp)) {
            // clip comes before background and clickable, so both the fill and the press ripple
            // follow the 12dp rounded corners.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.surface)
                    .clickable { menuOpen = true }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
            ) {
                Text(
                    selectedCat?.name ?: "Categorias",
                    color = colors.text,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The arrow mirrors menuOpen: ▲ while the menu shows, ▼ once it is dismissed or an
                // item is picked.
                Text(if (menuOpen) "▲" else "▼", color = colors.primary)
            }
            // Height is capped so long category lists scroll inside the menu.
            DropdownMenu(
                expanded = menuOpen,
                onDismissRequest = { menuOpen = false },
                modifier = Modifier.background(colors.surface).heightIn(max = 420.dp),
            ) {
                // The current category is matched by id and drawn bold in the primary color. The
                // click handler clears the query before selecting, so the new category's channels
                // show instead of stale search results.
                state.categories.forEach { c ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                c.name,
                                color = if (c.id == state.selectedCategoryId) colors.primary else colors.text,
                                fontWeight = if (c.id == state.selectedCategoryId) FontWeight.Bold else FontWeight.Normal,
                            )
                        },
                        onClick = {
                            menuOpen = false
                            onSearch("")
                            onSelectCategory(c.id)
                        },
                    )
                }
            }
        }

        // Channel search: 2+ characters switch the list to the search results.
        OutlinedTextField(
            value = state.query,
            onValueChange = onSearch,
            placeholder = { Text("🔍  Buscar canal…", color = colors.textMuted) },
            singleLine = true,
            trailingIcon = {
                if (state.query.isNotEmpty()) {
                    // The clear mark appears only while the field has text, and tapping it sends
                    // an empty query, which turns isSearching back to false.
                    Text("✕", color = colors.textMuted, modifier = Modifier.clickable { onSearch("") }.padding(12.dp))
                }
            },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colors.text, unfocusedTextColor = colors.text,
                cursorColor = colors.primary,
                focusedBorderColor = colors.primary, unfocusedBorderColor = colors.surfaceVariant,
            ),
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        )

        // Channel list
        val isSearching = state.query.trim().length >= 2
        // The length check uses trimmed text: " ab" trims to "ab" (length 2) and searches, while "
        // a " trims to "a" (length 1) and stays on the category list even though the field shows
        // text.
        val channels: List<LiveStream> = if (isSearching) state.searchResults else state.channels
        // Branch order matters because search states are checked first, so during a search of two
        // or more characters the category error and loading flags are ignored. For example, query
        // "ab" with searching false and empty searchResults shows the no-results text even if
        // state.error is set.
        if (isSearching && state.searching) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = colors.primary)
            }
        } else if (isSearching && channels.isEmpty()) {
            // The message echoes the query exactly as typed, including any surrounding spaces.
            Text("Nenhum canal encontrado para \"${state.query}\".", color = colors.textMuted, modifier = Modifier.padding(16.dp))
        } else if (!isSearching && state.error != null) {
            // Outside search, an error takes precedence over loading, so a failed load shows the
            // retry box even while loading is still true.
            ErrorBox(message = state.error, onRetry = onRetry)
        } else if (!isSearching && state.loading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                BrandLoading()
            }
        } else if (channels.isEmpty()) {
            // This branch is reached only when not searching, because an empty search result is
            // handled above.
            Text("Nenhum canal nesta categoria.", color = colors.textMuted, modifier = Modifier.padding(16.dp))
        } else {
            // Each row receives the displayed list (search results or category channels) together
            // with its index and onPlay, which matches onPlay's channels-and-index parameters.
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Items are keyed by streamId, so a duplicate streamId in the list makes
                // LazyColumn throw. Each row asks for its channel's EPG by stream id when it enters
                // composition.
                itemsIndexed(channels, key = { _, c -> c.streamId }) { index, _ ->
                    LiveMobileChannelItem(
                        channels, { onRequestEpg(it.streamId) }, state, colors, onPlay, channels, onToggleFavorite, nowSec,
                    )(this, index)
                }
            }
        }
    }
}
