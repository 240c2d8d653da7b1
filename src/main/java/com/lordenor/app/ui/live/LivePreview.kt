/*
 * Shows a 16:9 preview card for the focused live channel and drives a shared player through a
 * debouncer, so only a settled focus starts a stream. An effect keyed on the stream id submits
 * each new channel. The debouncer's callback clears the failure flag, bumps a token and calls play
 * with the negated token and an error callback. A lifecycle observer cancels and stops playback on
 * ON_STOP and resubmits the latest channel on ON_START, while one Box stacks the video view, a
 * bottom scrim, the channel name and, on failure, a no-signal overlay.
 */
package com.lordenor.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.ui.PlayerView
import com.lordenor.app.core.brand.LocalAppColors
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.ui.player.PreviewDebouncer
import com.lordenor.app.ui.player.SharedPlayer
import com.lordenor.app.ui.player.overlay.NoSignalScreen

/**
 * The focused-channel preview. The shared player renders here. Focus is
 * *debounced* before a stream starts. A lifecycle stop stops the player.
 */
@Composable
fun LivePreview(
    channel: LiveStream,
    player: SharedPlayer,
    credentials: XtreamCredentials,
    modifier: Modifier = Modifier,
) {
    // Set to true only by an error whose token matches the latest play call. It is cleared on
    // every focus change and every debounced play, and while true the no-signal overlay is drawn
    // over the video.
    var failed by remember { mutableStateOf(false) }
    // Bumped on every debounced focus, so the error callback can tell which
    // play() call an error belongs to and ignore stale errors of an older one.
    var retryCount by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    // Remembered without keys, so one debouncer, and whatever focus it is holding back, lives for
    // as long as this preview stays in composition.
    val debouncer = remember {
        PreviewDebouncer<LiveStream>(scope) { target ->
            failed = false
            retryCount++
            val token = retryCount
            player.play(
                credentials.liveUrls(target.streamId),
                -token,
                { },
                { errToken -> if (errToken == -retryCount) failed = true },
            )
        }
    }

    // Keyed on the stream id, so a recomposition with the same channel does not resubmit it.
    // Clearing failed here hides an old overlay at once instead of after the debounce delay.
    LaunchedEffect(channel.streamId) {
        failed = false
        debouncer.submit(channel)
    }

    // Stop the stream on ON_STOP and start the current channel again on ON_START.
    val currentStream by rememberUpdatedState(channel)
    val lifecycle = LocalLifecycleOwner.current
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Cancel comes before stop so that a focus still waiting in the debouncer cannot
                // start playback after the stream was stopped.
                Lifecycle.Event.ON_STOP -> { debouncer.cancel(); player.stop() }
                // currentStream is read through rememberUpdatedState, so this plays the channel
                // focused now rather than the one focused when the observer was created.
                Lifecycle.Event.ON_START -> debouncer.submit(currentStream)
                else -> Unit
            }
        }
        lifecycle.lifecycle.addObserver(observer)
        // Cancelling here keeps a pending focus from calling play after the preview has left
        // composition.
        onDispose { lifecycle.lifecycle.removeObserver(observer); debouncer.cancel() }
    }

    // The same shape is used by shadow, clip and border, so the glow, the clipped video and the
    // outline all share one outline.
    val shape = RoundedCornerShape(18.dp)
    val colors = LocalAppColors.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            // Accent glow, a black fill behind the video and a gradient border.
            .shadow(
                elevation = 18.dp,
                shape = shape,
                clip = false,
                ambientColor = colors.primary.copy(alpha = 0.40f),
                spotColor = colors.primary.copy(alpha = 0.40f),
            )
            .clip(shape)
            .background(Color.Black)
            .border(
                1.dp,
                Brush.linearGradient(
                    listOf(
                        colors.primary.copy(alpha = 0.8f),
                        Color.White.copy(alpha = 0.08f),
                        colors.primary.copy(alpha = 0.5f),
                    ),
                ),
                shape,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The card has no playback controls; the view only shows the shared player's
                    // output.
                    useController = false
                    this.player = player.exo
                }
            },
            onRelease = { it.player = null },     // unbind the player when the view is released
        )
        // Dark gradient at the card bottom behind the channel name.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0.6f to Color.Transparent,
                    1f to Color(0xCC000000),
                ),
            ),
        )
        // maxLines = 1 keeps a long channel name from growing over the video.
        Text(
            text = channel.name,
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = 14.dp, vertical = 10.dp),
        )
        if (failed) {
            // Placed last in the Box, so the overlay draws above both the video and the name.
            NoSignalScreen(channel.name, 0, {}, {}, true)
        }
    }
}
