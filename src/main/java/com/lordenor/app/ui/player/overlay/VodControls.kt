/*
 * Draws the overlay pieces shown over on-demand video playback: a title strip, a bottom bar with
 * progress, times, resolution, resize mode and controls, a next-episode countdown card, an error
 * box with a retry button, and a buffering spinner. The composables keep no state of their own.
 * They read VodUiState or plain parameters and report taps through callbacks, so the caller owns
 * playback state and acts on every tap. formatTime and qualityLabel are pure helpers that the
 * bottom bar uses for its text.
 */
package com.lordenor.app.ui.player.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.core.brand.barColor
import com.lordenor.app.data.xtream.Episode
import com.lordenor.app.ui.focusHighlight
import com.lordenor.app.ui.player.ResizeMode
import com.lordenor.app.ui.player.VodUiState

/**
 * Splits whole seconds into hours, minutes and seconds, and shows hours only when there is at
 * least one. For example, 3,725,000 ms gives 3725 s and "1:02:05", while 65,000 ms gives "1:05".
 * Leftover milliseconds are truncated, and negative input is clamped to "0:00".
 */
fun formatTime(ms: Long): String {
    val total = (ms / 1000).coerceAtLeast(0)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

/**
 * Draws a single-line title over a gradient that fades from dark to transparent. statusBarsPadding
 * comes after background, so the gradient reaches behind the status bar while the text stays inset
 * below it.
 */
@Composable
fun VodTopBar(
    title: String,
    modifier: Modifier = Modifier,
) {
    Text(
        title,
        color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold,
        maxLines = 1, overflow = TextOverflow.Ellipsis,
        modifier = modifier.fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color(0xCC000000), Color.Transparent)))
            .statusBarsPadding()
            .padding(horizontal = 32.dp, vertical = 20.dp),
    )
}

/**
 * resize, videoHeight and onCycleResize have defaults, so callers that leave them out still get
 * the "Ajustar" chip and no resolution label. Tapping that chip then does nothing.
 */
@Composable
fun VodBottomBar(
    s: VodUiState,
    isTv: Boolean,
    onRewind: () -> Unit,
    onPlayPause: () -> Unit,
    onForward: () -> Unit,
    onMenu: () -> Unit,
    modifier: Modifier = Modifier,
    resize: ResizeMode = ResizeMode.FIT,
    videoHeight: Int = 0,
    onCycleResize: () -> Unit = {},
) {
    val colors = LocalAppColors.current
    // navigationBarsPadding comes after the gradient background, so the dark fade runs under the
    // navigation bar while the content sits above it.
    Column(
        modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xEE000000))))
            .navigationBarsPadding()
            .padding(horizontal = 32.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The durationMs > 0 guard avoids dividing by zero before the duration is known. coerceIn
        // keeps the bar full if the position runs past the duration. For example, 30,000 of
        // 120,000 ms gives 0.25.
        val fraction = if (s.durationMs > 0)
            (s.positionMs.toFloat() / s.durationMs).coerceIn(0f, 1f) else 0f
        LinearProgressIndicator(
            progress = { fraction },
            modifier = Modifier.fillMaxWidth().height(5.dp),
            color = barColor(), trackColor = Color(0x44FFFFFF),
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // This shows the current state (▶ while playing), whereas the play/pause button below
            // shows the action a tap would take (⏸ while playing).
            Text(if (s.playing) "▶" else "⏸", color = colors.primary, fontSize = 22.sp)
            Text(formatTime(s.positionMs), color = Color.White, fontWeight = FontWeight.Bold)
            Text("/ ${formatTime(s.durationMs)}", color = colors.textMuted)
            // This weighted empty box takes up the free width, which pushes the remaining-time,
            // quality and resize items to the right edge.
            Box(Modifier.weight(1f))
            if (s.durationMs > 0) {
                // If the position exceeds the duration, the negative difference is clamped by
                // formatTime and shows as "0:00".
                Text("faltam ${formatTime(s.durationMs - s.positionMs)}", color = colors.textMuted)
            }
            // Resolution of the video, once its size is known (audio-only and unknown show none).
            if (videoHeight > 0) Text(qualityLabel(videoHeight), color = colors.textMuted, fontSize = 13.sp)
            // Indicador/botão do formato da tela; o toque alterna o modo
            val resizeLabel = when (resize) {
                // The when is used as an expression over the enum, so it must cover every
                // ResizeMode. Adding a mode will not compile until it gets a label here.
                ResizeMode.FIT  -> "Ajustar"
                ResizeMode.FILL -> "Esticar"
                ResizeMode.ZOOM -> "Zoom"
            }
            // clickable comes before padding, so the padded area responds to taps. The border is
            // drawn outside that padding.
            Text("⛶ $resizeLabel", color = colors.textMuted, fontSize = 13.sp,
                modifier = Modifier
                    .border(1.dp, Color(0x33FFFFFF), RoundedCornerShape(6.dp))
                    .clickable(onClick = onCycleResize)
                    .padding(horizontal = 8.dp, vertical = 3.dp))
        }
        // On TV only hint text is shown. onRewind, onPlayPause, onForward and onMenu are not wired
        // to anything in this branch, while the resize chip stays clickable.
        if (isTv) {
            Text(
                "OK pausar · ◀ ▶ voltar/avançar 10 s (segure para acelerar) · ▼ formato da tela · Menu: áudio e legenda",
                color = colors.textMuted, fontSize = 13.sp,
            )
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(onClick = onRewind) { Text("⏪") }
                OutlinedButton(onClick = onPlayPause) {
                    Text(if (s.playing) "⏸" else "▶", color = Color.White)
                }
                OutlinedButton(onClick = onForward) { Text("⏩") }
                OutlinedButton(onClick = onMenu) { Text("☰") }
            }
        }
    }
}

@Composable
fun NextEpisodeCard(
    next: Episode,
    inSec: Int,
    isTv: Boolean,
    onPlay: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalAppColors.current
    Column(
        modifier.widthIn(max = 420.dp)
            .background(Color(0xEE111111), RoundedCornerShape(14.dp))
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // inSec is shown exactly as passed, and the card does not count down by itself. The caller
        // must recompose it with each new value.
        Text("Próximo episódio em ${inSec}s", color = colors.primary, fontWeight = FontWeight.Bold)
        // The if-expression is the right operand of +, so a blank title adds nothing. For example,
        // season 2, episode 5 gives "T2 E5".
        Text(
            "T${next.season} E${next.number}" + if (next.title.isNotBlank()) " · ${next.title}" else "",
            color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        if (isTv) {
            Text("OK assistir agora · Voltar cancelar", color = colors.textMuted, fontSize = 13.sp)
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Button(
                    onClick = onPlay,
                    colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = colors.onPrimary),
                ) { Text("▶ Assistir") }
                OutlinedButton(onClick = onCancel) { Text("Cancelar") }
            }
        }
    }
}

@Composable
fun VodErrorBox(onRetry: () -> Unit, modifier: Modifier = Modifier) {
    val colors = LocalAppColors.current
    Column(
        modifier.background(Color(0xE6000000), RoundedCornerShape(12.dp)).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Não foi possível reproduzir", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // Only this button carries the shared focusHighlight modifier.
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = colors.onPrimary),
            modifier = Modifier.focusHighlight(),
        ) { Text("Tentar novamente") }
    }
}

@Composable
fun BufferingSpinner(modifier: Modifier = Modifier) {
    val colors = LocalAppColors.current
    CircularProgressIndicator(modifier = modifier, color = colors.primary)
}

/**
 * The branches are checked from the top and the first match wins. The thresholds sit below the
 * nominal heights, so 2160 gives "4K", 1040 gives "1080p · Full HD", 800 gives "720p · HD" and 576
 * gives "576p · SD".
 */
fun qualityLabel(h: Int): String = when {
    h >= 2000 -> "4K"
    h >= 1000 -> "1080p · Full HD"
    h >= 700  -> "720p · HD"
    else      -> "${h}p · SD"
}
