/*
 * Draws one row of a live TV channel list for a lazy list: the class holds the list data, the
 * focus target, the UI state and the callbacks, and invoke builds the row for one index. Focusing
 * the main area reports its channel through onFocusChannel, clicking it passes list and the index
 * to onPlay, and a star beside it toggles the channel's favorite state.
 */
package com.lordenor.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordenor.app.core.brand.AppColors
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.ui.focusHighlight
import com.lordenor.app.ui.player.overlay.ChannelLogo

class LiveTvChannelItem(
    private val items: List<*>,
    private val target: Int,
    private val channelFocus: FocusRequester,
    private val onFocusChannel: (LiveStream) -> Unit,
    private val state: LiveUiState,
    private val colors: AppColors,
    private val onPlay: (List<*>, Int) -> Unit,
    private val list: List<*>,
    private val onToggleFavorite: (LiveStream) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the entry at index is not a LiveStream.
        val stream = items[index] as LiveStream
        // Channels match by streamId, so the row is shaded when its stream shares that id with the
        // focused channel; when no channel is focused the comparison is against null and is false.
        val isFocused = stream.streamId == state.focusedChannel?.streamId
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Keyed on the callback and stream so the focus lambda is rebuilt only when either
            // changes, and the channel is reported only on gaining focus, not on losing it.
            val focusAction = remember(onFocusChannel, stream) {
                { focusState: FocusState -> if (focusState.isFocused) onFocusChannel(stream) }
            }
            val playAction = remember(onPlay, list, index) {
                { onPlay(list, index) }
            }
            // Only the targeted row receives the shared focus requester
            Row(
                modifier = Modifier
                    .weight(1f)
                    .then(if (index == target) Modifier.focusRequester(channelFocus) else Modifier)
                    .onFocusChanged(focusAction)
                    .focusHighlight(RoundedCornerShape(8.dp))
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isFocused) colors.surfaceVariant else colors.surface)
                    .clickable(onClick = playAction)
                    .padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ChannelLogo(stream, sizeDp = 40)
                // An empty channel number falls back to the row's position counted from one, so
                // index 4 shows "5".
                Text(
                    stream.num.ifEmpty { (index + 1).toString() },
                    color = colors.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
                Text(
                    stream.name, color = colors.text,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            // The star's filled state comes from whether this streamId is in the state's favorite
            // id set.
            val isFav = state.favoriteIds.contains(stream.streamId)
            val favoriteAction = remember(onToggleFavorite, stream) {
                { onToggleFavorite(stream) }
            }
            FavoriteStar(isFav, favoriteAction)
        }
    }
}
