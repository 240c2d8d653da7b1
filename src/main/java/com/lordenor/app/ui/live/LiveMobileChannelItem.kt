/*
 * Draws one row of a lazy list of live channels: a logo, the channel name, the current programme
 * title and a favourite star. When a programme is known, the row also shows a progress bar and a
 * live badge. The class holds the list data, the UI state and the callbacks, and invoke is called
 * for each index from a lazy item scope. Each row first requests its EPG, then treats the first
 * entry of state.epg for that stream id as the current programme. A tap passes the channels list
 * to onPlay, together with the row's index in items.
 */
package com.lordenor.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lordenor.app.core.brand.AppColors
import com.lordenor.app.core.brand.barColor
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.ui.player.overlay.ChannelLogo

class LiveMobileChannelItem(
    private val items: List<LiveStream>,
    private val onRequestEpg: (LiveStream) -> Unit,
    private val state: LiveUiState,
    private val colors: AppColors,
    private val onPlay: (List<LiveStream>, Int) -> Unit,
    private val channels: List<LiveStream>,
    private val onToggleFavorite: (LiveStream) -> Unit,
    private val nowSec: Long,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val stream = items[i]
        // Keyed on streamId, so the request runs when the row first shows a stream or switches to
        // another one, not on every recomposition.
        LaunchedEffect(stream.streamId) { onRequestEpg(stream) }
        // This is null when no EPG is stored for the id or the list is empty. In that case the row
        // skips the progress bar and the badge.
        val now = state.epg[stream.streamId]?.firstOrNull()
        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.surface)
                .clickable { onPlay(channels, i) }
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ChannelLogo(ch = stream, sizeDp = 52)
            // weight(1f) gives the text column the width left between the logo and the star, so
            // long names are ellipsized instead of pushing the star out.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    stream.name, color = colors.text, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // Without a programme, a single space is shown instead of a title.
                Text(
                    now?.title ?: " ", color = colors.textMuted, fontSize = 12.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                if (now != null) {
                    // Progress comes from the programme and nowSec. nowSec is fixed per instance,
                    // so the bar only moves when a new item is built with a later time.
                    LinearProgressIndicator(
                        progress = ProgressProvider(now, nowSec),
                        modifier = Modifier.fillMaxWidth(),
                        color = barColor(),
                        trackColor = colors.surfaceVariant,
                    )
                    Text(
                        "\u25cf AO VIVO",
                        modifier = Modifier.padding(top = 2.dp)
                            .background(colors.live, RoundedCornerShape(4.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 10.sp, fontWeight = FontWeight.Bold,
                    )
                }
            }
            // The star is filled when the stream id is in favoriteIds, and toggling passes the
            // whole stream.
            FavoriteStar(
                favorite = stream.streamId in state.favoriteIds,
                onToggle = { onToggleFavorite(stream) },
            )
        }
    }
}
