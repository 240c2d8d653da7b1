/*
 * Draws a fixed-width, nearly opaque panel over the video: a horizontal strip of categories above
 * a vertical list of the given channels. It holds no state. The selected category, the channels,
 * the playing id and the EPG lookup all come from the caller, and focus and taps go back through
 * callbacks. Focusing a row calls onFocusChannel. Once epgFor then returns a summary with a
 * current programme, the row shows that title.
 */
package com.lordenor.app.ui.player.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.data.xtream.LiveCategory
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.ui.focusHighlight
import com.lordenor.app.ui.player.EpgSummary

/**
 * Lista de canais sobre o vídeo: categorias no topo, canais da categoria com o programa atual.
 * Focar um canal pede o EPG dele; escolher abre o canal.
 */
@Composable
fun ChannelListOverlay(
    categories: List<LiveCategory>,
    selectedCategoryId: String?,
    channels: List<LiveStream>,
    playingId: String,
    epgFor: (String) -> EpgSummary?,
    onCategory: (String) -> Unit,
    onFocusChannel: (LiveStream) -> Unit,
    onOpen: (LiveStream) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalAppColors.current
    // The panel is 460dp wide, full height, with a mostly opaque black fill so the video stays
    // faintly visible behind it.
    Column(
        modifier = modifier.fillMaxHeight().width(460.dp).background(Color(0xF0000000)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Lazy list keys must be unique, so two categories with the same id would fail here.
            items(categories, key = { it.id }) { cat ->
                val selected = cat.id == selectedCategoryId
                // A null selectedCategoryId matches no category, so none is highlighted.
                Text(
                    cat.name,
                    color = if (selected) colors.primary else Color.White,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.focusHighlight().clickable { onCategory(cat.id) }.padding(8.dp),
                )
            }
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Rows are keyed by streamId, so stream ids must be unique within the list.
            items(channels, key = { it.streamId }) { ch ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { if (it.isFocused) onFocusChannel(ch) }
                        .focusHighlight()
                        .clickable { onOpen(ch) }
                        .padding(8.dp),
                ) {
                    ChannelLogo(ch, 40)
                    Column {
                        // The channel that is playing now has its name drawn in the primary
                        // colour.
                        Text(
                            ch.name,
                            color = if (ch.streamId == playingId) colors.primary else Color.White,
                            fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        // epgFor is called for every row as it is composed. A null summary, or one
                        // with no current programme, leaves just the name.
                        epgFor(ch.streamId)?.now?.let {
                            Text(it.title, color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp, maxLines = 1)
                        }
                    }
                }
            }
        }
    }
}
