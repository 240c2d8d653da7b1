/*
 * Renders the top of a detail page: a text column beside either a muted video preview or, when
 * there is none, a backdrop image. Two effects drive playback. One starts the preview on the
 * shared player whenever player or urls change, and returns PreviewPlayerDisposable as its
 * cleanup. The other pauses on ON_STOP, resumes on ON_START, and returns
 * PreviewLifecycleDisposable holding its observer. Narrow layouts stack the preview above the
 * text. Wide layouts give the text the width left over beside the preview.
 */
package com.lordenor.app.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.ui.PlayerView
import coil3.compose.AsyncImage
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.ui.focusHighlight
import com.lordenor.app.ui.player.SharedPlayer

/**
 * Topo do detalhe: título, dados, gêneros, sinopse, direção e elenco, com a prévia muda do
 * título ao lado (a partir de [previewStartMs]). Tocar na prévia abre a tela cheia.
 */
@androidx.annotation.OptIn(androidx.media3.common.util.UnstableApi::class)
@Composable
fun DetailHero(
    title: String,
    meta: String,
    genres: List<String>,
    director: String,
    cast: String,
    plot: String,
    backdrop: String,
    narrow: Boolean,
    player: SharedPlayer?,
    urls: List<String>,
    previewStartMs: Long,
    onFullscreen: () -> Unit,
) {
    val c = LocalAppColors.current
    // The preview starts once the urls are known and stops when the hero leaves.
    DisposableEffect(player, urls) {
        // A null player or an empty list starts nothing, and the hero then shows only the
        // backdrop. SeriesDetailScreen uses the hero this way.
        if (player != null && urls.isNotEmpty()) {
            // The preview starts at previewStartMs with sound off. Its end and failure callbacks
            // do nothing, so neither is reported.
            player.playVod(urls, previewStartMs, onEnded = {}, onFailed = {}, muted = true)
        }
        PreviewPlayerDisposable(player, urls)
    }
    // In the background the preview pauses; back in front it goes on.
    val owner = LocalLifecycleOwner.current
    // urls is a key, so the observer is re-registered whenever the list changes and always sees
    // the current one.
    DisposableEffect(owner, player, urls) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) player?.setPlaying(false)
            if (event == Lifecycle.Event.ON_START && urls.isNotEmpty()) player?.setPlaying(true)
        }
        owner.lifecycle.addObserver(observer)
        PreviewLifecycleDisposable(owner, observer)
    }
    val text: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = c.text, fontSize = (if (narrow) 24 else 34).sp, fontWeight = FontWeight.Bold)
            if (meta.isNotBlank()) Text(meta, color = c.textMuted, fontSize = 14.sp)
            // Each genre becomes one chip, in list order, in a single row.
            if (genres.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    genres.forEach {
                        Text(it, color = c.text, fontSize = 12.sp,
                            modifier = Modifier.background(c.surfaceVariant, RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 3.dp))
                    }
                }
            }
            // The plot shows at most five lines and then ends in an ellipsis.
            if (plot.isNotBlank()) Text(plot, color = c.text, fontSize = 15.sp, maxLines = 5, overflow = TextOverflow.Ellipsis)
            if (director.isNotBlank()) Text("Direção: $director", color = c.textMuted, fontSize = 13.sp)
            if (cast.isNotBlank()) Text("Elenco: $cast", color = c.textMuted, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
    val preview: @Composable () -> Unit = {
        if (player != null && urls.isNotEmpty()) {
            // useController = false hides the playback controls, so a tap reaches clickable and
            // opens full screen. onRelease unbinds the view from the shared player.
            AndroidView(
                factory = { ctx -> PlayerView(ctx).apply { useController = false; setPlayer(player.exo) } },
                onRelease = { it.player = null },
                modifier = Modifier
                    .width(if (narrow) 320.dp else 420.dp)
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(12.dp))
                    .focusHighlight()
                    .clickable(onClick = onFullscreen),
            )
        } else if (backdrop.isNotBlank()) {
            // The backdrop uses the preview's width and 16:9 shape, so the layout keeps the same
            // geometry either way. A blank backdrop with no preview draws nothing.
            AsyncImage(
                model = backdrop, contentDescription = null, contentScale = ContentScale.Crop,
                modifier = Modifier.width(if (narrow) 320.dp else 420.dp).aspectRatio(16f / 9f).clip(RoundedCornerShape(12.dp)),
            )
        }
    }
    if (narrow) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) { preview(); text() }
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(28.dp)) {
            // weight(1f) gives the text all the row width the preview doesn't take.
            Column(Modifier.weight(1f)) { text() }
            preview()
        }
    }
}
