package com.lordenor.app.ui.player

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One ExoPlayer for the whole app; it is stopped and reused, never released here.
 */
@UnstableApi
class SharedPlayer(context: Context) {

    val exo: ExoPlayer

    private val _resize = MutableStateFlow(ResizeMode.FIT)
    val resize: StateFlow<ResizeMode> = _resize.asStateFlow()

    private var currentUrls: List<String> = emptyList()
    private var currentToken: Int = -1
    private var listener: Player.Listener? = null

    init {
        val httpFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setUserAgent("LordeNor/1.0")
        val dataSourceFactory = DefaultDataSource.Factory(context, httpFactory)
        val mediaSourceFactory = DefaultMediaSourceFactory(context)
            .setDataSourceFactory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(1)) // we own retry/failover
        // Let the renderers fall back to another decoder when one fails to initialise.
        exo = ExoPlayer.Builder(
            context,
            DefaultRenderersFactory(context).setEnableDecoderFallback(true)
        )
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
            .apply { playWhenReady = true }
    }

    /**
     * Play [urls] (ordered primary, fallbacks). Failover tries the next url on
     * error. [onPlaying] fires whenever playback reaches READY;
     * [onFailed] after every url has failed. No-op if the same urls and token are already set.
     */
    fun play(urls: List<String>, token: Int, onPlaying: (Int) -> Unit, onFailed: (Int) -> Unit) {
        exo.volume = 1f // undo a mute left by playVod
        // The volume is reset before the no-op check, so a mute left by playVod is undone even
        // when nothing else changes.
        if (urls == currentUrls && token == currentToken) return
        // Same urls already streaming: rebind the listener without re-preparing. Failover goes on
        // from the url that is playing.
        val rebind = urls == currentUrls && exo.playbackState == Player.STATE_READY
        currentUrls = urls
        currentToken = token

        // Each call captures its own index, starting at 0 (or, on a rebind, at the url that is
        // playing), so failover for a new item never continues the previous item's count.
        var urlIdx = if (rebind) urls.indexOf(exo.currentMediaItem?.localConfiguration?.uri?.toString()) else 0
        swapListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // This runs every time READY is reached, including after each rebuffer, not just
                // the first time.
                if (state == Player.STATE_READY) onPlaying(token)
            }

            override fun onPlayerError(error: PlaybackException) {
                urlIdx++
                if (urlIdx < urls.size) start(urls[urlIdx]) else onFailed(token)
            }
        })
        // urls must be non-empty; urls[0] throws on an empty list.
        if (rebind) onPlaying(token) else start(urls[0])
    }

    /**
     * Play a VOD item from [urls] (ordered primary, fallbacks). [startMs]
     * resumes near a saved position; on error the next url is opened at the
     * position already reached. [onFailed] fires after every url has failed.
     */
    fun playVod(urls: List<String>, startMs: Long, onEnded: () -> Unit, onFailed: () -> Unit, muted: Boolean = false) {
        exo.volume = if (muted) 0f else 1f
        currentUrls = urls
        // Token -1 means a later play() with a real token never takes the no-op return.
        currentToken = -1
        var urlIdx = 0
        swapListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) onEnded()
            }

            override fun onPlayerError(error: PlaybackException) {
                urlIdx++
                if (urlIdx < urls.size) {
                    // Opens the next url at the later of the position reached and startMs. For
                    // example, a failure at 0 with startMs 90000 opens at 90000.
                    startAt(urls[urlIdx], exo.currentPosition.coerceAtLeast(startMs))
                } else {
                    onFailed()
                }
            }
        })
        startAt(urls[0], startMs)
    }

    /** Current playback position in ms (never negative). */
    val positionMs: Long get() = exo.currentPosition.coerceAtLeast(0)

    /** Total duration in ms (0 if live/unknown). */
    val durationMs: Long get() = exo.duration.takeIf { it > 0 } ?: 0L

    /** True while the player is buffering or idle. */
    val isBuffering: Boolean get() = exo.playbackState == Player.STATE_BUFFERING || exo.playbackState == Player.STATE_IDLE

    /** Pause/resume the current item. */
    fun setPlaying(playing: Boolean) { exo.playWhenReady = playing }

    /** Seek the current item to an absolute ms position. */
    fun seekTo(ms: Long) { exo.seekTo(ms) }

    /** Open a VOD url at [startMs] and start it (shared by initial play + failover). */
    private fun startAt(url: String, startMs: Long) {
        exo.setMediaItem(MediaItem.fromUri(url), startMs)
        exo.playWhenReady = true
        exo.prepare()
    }

    /**
     * Fully reset the player WITHOUT releasing it: clears the current item,
     * resets the channel identity/url list, drops the listener and stops loading,
     * so the next `play()` really re-prepares.
     */
    fun stop() {
        // The listener is dropped before exo.stop(), so no callback sees the move to idle.
        swapListener(null)
        currentUrls = emptyList()
        currentToken = -1
        exo.stop()
        exo.clearMediaItems()
    }

    fun setResize(mode: ResizeMode) { _resize.value = mode }

    /**
     * The old listener is removed before the new one is added, so at most one is registered and
     * callbacks holding a stale token or url index stop firing.
     */
    private fun swapListener(l: Player.Listener?) {
        listener?.let { exo.removeListener(it) }
        listener = l
        l?.let { exo.addListener(it) }
    }

    private fun start(url: String) {
        exo.setMediaItem(MediaItem.fromUri(url))
        exo.playWhenReady = true
        exo.prepare()
    }
}
