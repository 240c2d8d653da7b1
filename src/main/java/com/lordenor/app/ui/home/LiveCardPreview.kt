package com.lordenor.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.ui.live.LivePreview
import com.lordenor.app.ui.player.SharedPlayer
import kotlinx.coroutines.delay

/** How long the Live card plays its channel before it goes back to its artwork. */
private const val SPLASH_MS = 12_000L

/**
 * Prévia ao vivo do cartão "Ao Vivo": toca o canal em destaque ([channel] é o stream id) por um
 * momento e então chama [onSplashEnd]; ao sair, o player para.
 */
@Composable
fun LiveCardPreview(
    channel: String,
    player: SharedPlayer,
    creds: XtreamCredentials,
    onSplashEnd: () -> Unit,
    mod: Modifier,
) {
    LaunchedEffect(channel) {
        delay(SPLASH_MS)
        onSplashEnd()
    }
    DisposableEffect(channel) { onDispose { player.stop() } }
    LivePreview(LiveStream(streamId = channel), player, creds, mod)
}
