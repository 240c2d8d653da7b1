/*
 * Shows a series page as one lazy list over a backdrop, in this order: hero, actions, optional
 * error, season strip, the selected season's episodes and similar titles. It reads everything from
 * state and reports taps through callbacks. state.details may be null, and then the hero falls
 * back to the item's poster, rating and plot while seasons and episodes stay empty. The hero gets
 * no player and no URLs, so it shows an image and never a preview. EpisodeRow draws one episode
 * with its image, label, duration, plot and progress.
 */
package com.lordenor.app.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.data.xtream.Episode
import com.lordenor.app.data.xtream.SeriesItem
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.ui.focusHighlight
import com.lordenor.app.ui.player.SharedPlayer

/** Detalhe da série: dados, temporadas, episódios com progresso e o episódio a continuar. */
@Composable
fun SeriesDetailScreen(
    item: SeriesItem,
    state: SeriesDetailState,
    player: SharedPlayer,
    creds: XtreamCredentials,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    similar: List<CatalogItem>,
    onOpenSimilar: (CatalogItem) -> Unit,
    onToggleSeason: (Int) -> Unit,
    onPlayEpisode: (Episode) -> Unit,
) {
    val colors = LocalAppColors.current
    val details = state.details
    BoxWithConstraints(Modifier.fillMaxSize().background(colors.background)) {
        // Widths below 600dp switch to tighter padding and the stacked hero layout.
        val narrow = maxWidth < 600.dp
        // A blank or missing details backdrop falls back to the item poster. For example, backdrop
        // "" becomes null through ifBlank and then item.poster is used.
        val backdrop = details?.backdrop?.ifBlank { null } ?: item.poster
        DetailBackdrop(backdrop)
        // Season numbers are shown sorted ascending, whatever order the map holds them in.
        val seasons = details?.seasons?.keys?.sorted().orEmpty()
        // If selectedSeason isn't a key of the map, the episode list is empty.
        val episodes = details?.seasons?.get(state.selectedSeason).orEmpty()
        LazyColumn(
            Modifier.fillMaxSize().statusBarsPadding(),
            contentPadding = PaddingValues(horizontal = if (narrow) 16.dp else 48.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item(key = "hero") {
                // Blank parts are dropped before joining. For example, year "2019", a blank
                // details rating and item rating "7.5" give "2019  |  ★ 7.5". Two blanks give "",
                // which DetailHero hides.
                val meta = listOfNotNull(
                    details?.year?.ifBlank { null },
                    (details?.rating?.ifBlank { null } ?: item.rating.ifBlank { null })?.let { "★ $it" },
                ).joinToString("  |  ")
                // Genres are split on commas and slashes, then blank pieces are dropped. For
                // example, "Drama, Crime/Thriller" gives Drama, Crime and Thriller.
                val genres = details?.genre.orEmpty().split(',', '/').map { it.trim() }.filter { it.isNotBlank() }
                // The trailing empty lambda is onFullscreen. It can never fire, because no preview
                // is drawn.
                DetailHero(item.name, meta, genres, details?.director.orEmpty(), details?.cast.orEmpty(),
                    details?.plot?.ifBlank { null } ?: item.plot, backdrop, narrow, null, emptyList(), 0L) {}
            }
            item(key = "actions") {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    // The Continue button appears only when the state names an episode to resume.
                    state.continueEpisode?.let { ep ->
                        PrimaryAction("▶ Continuar T${ep.season} E${ep.number}", { onPlayEpisode(ep) })
                    }
                    SecondaryAction(if (isFavorite) "★ Favorito" else "☆ Favorito", onToggleFavorite)
                }
            }
            // The error sits between the actions and the seasons, so any details already loaded
            // stay visible.
            state.error?.let { item(key = "error") { Text(it, color = colors.textMuted) } }
            item(key = "seasons") {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // SeasonItemContent returns an item lambda, which is invoked here with this
                    // item scope and the index.
                    items(seasons.size, key = { seasons[it] }) { i ->
                        SeasonItemContent(seasons, state, colors, onToggleSeason)(this, i)
                    }
                }
            }
            // Episodes are keyed by id, so ids must be unique within the selected season.
            items(episodes.size, key = { episodes[it].id }) { i ->
                EpisodeItemContent(episodes, state, onPlayEpisode, item)(this, i)
            }
            // The similar titles always come last in the list.
            item(key = "similar") { SimilarRow(similar, narrow, onOpenSimilar) }
        }
    }
}

/** Uma linha de episódio: imagem, número e título, duração e o progresso já assistido. */
@Composable
fun EpisodeRow(episode: Episode, progress: Float, isContinue: Boolean, image: String, onClick: () -> Unit) {
    val c = LocalAppColors.current
    // The continue episode gets a 2dp primary border, and every other row gets none.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.surface.copy(alpha = 0.85f))
            .border(if (isContinue) 2.dp else 0.dp, if (isContinue) c.primary else Color.Transparent, RoundedCornerShape(12.dp))
            .focusHighlight(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = image, contentDescription = null, contentScale = ContentScale.Crop,
            modifier = Modifier.width(150.dp).aspectRatio(16f / 9f).clip(RoundedCornerShape(8.dp)).background(c.surfaceVariant),
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // For example, episode 3 titled "Pilot" reads "E3 · Pilot". A blank title leaves just
            // "E3".
            Text(
                "E${episode.number}" + (episode.title.ifBlank { null }?.let { " · $it" } ?: ""),
                color = c.text, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            if (isContinue) Text("Continuar assistindo", color = c.primary, fontSize = 12.sp)
            // When formatDuration returns a blank string, no duration line is shown.
            formatDuration(episode.durationSecs).ifBlank { null }?.let { Text(it, color = c.textMuted, fontSize = 12.sp) }
            if (episode.plot.isNotBlank()) {
                Text(episode.plot, color = c.textMuted, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // The bar appears only once some of the episode has been watched.
            // LinearProgressIndicator reads progress as a fraction from 0 to 1.
            if (progress > 0f) {
                LinearProgressIndicator(
                    progress = { progress }, modifier = Modifier.fillMaxWidth(),
                    color = c.primary, trackColor = c.surfaceVariant,
                )
            }
        }
    }
}
