/*
 * Plays one movie or series episode full screen on a shared ExoPlayer. Ticks, key presses and taps
 * are turned into calls on a per-request VodPlayerController, and its state drives every overlay.
 * The controller calls back through onSeek, onPlayPause, onSave, onFinished and onPlayNext. The
 * screen binds these to the shared player, the progress store and the navigation handlers. A new
 * request builds a new controller and restarts playback, while bumping the retry counter replays
 * the same request from the last ticked position; leaving a request saves progress and stops the
 * player, and nextRequest turns the controller's chosen Episode into the follow-up request.
 */
package com.lordenor.app.ui.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.lordenor.app.data.progress.ProgressKeys
import com.lordenor.app.data.progress.WatchProgressStore
import com.lordenor.app.data.xtream.Episode
import com.lordenor.app.data.xtream.VodKind
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.ui.nav.VodPlayRequest
import com.lordenor.app.ui.player.overlay.BufferingSpinner
import com.lordenor.app.ui.player.overlay.NextEpisodeCard
import com.lordenor.app.ui.player.overlay.PlayerMenu
import com.lordenor.app.ui.player.overlay.VodBottomBar
import com.lordenor.app.ui.player.overlay.VodErrorBox
import com.lordenor.app.ui.player.overlay.VodTopBar
import kotlinx.coroutines.delay
import kotlin.math.min

/**
 * Full-screen VOD/episode player: video fills the screen, overlays for
 * TV and mobile, seeking, auto-advance between series episodes and
 * progress saving — all wired through [VodPlayerController].
 */
@Composable
fun VodPlayerScreen(
    player: SharedPlayer,
    credentials: XtreamCredentials,
    request: VodPlayRequest,
    isTv: Boolean,
    progress: WatchProgressStore,
    onNextEpisode: (VodPlayRequest) -> Unit,
    onExit: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keyed on request, so each new request gets a fresh controller with fresh state, while the
    // coroutine scope stays tied to this composition.
    val controller = remember(request) { VodPlayerController(request, scope) }
    val state by controller.state.collectAsState()
    val resizeMode by player.resize.collectAsState()

    // The controller callbacks are wired once per controller; these keep
    // them calling the latest exit / next-episode handlers.
    val latestExit = rememberUpdatedState(onExit)
    val latestNextEpisode = rememberUpdatedState(onNextEpisode)

    // Focusable root so DPAD key events reach us.
    val rootFocus = remember { FocusRequester() }
    // Keyed on request so it drops back to 0 for every new request, which is what makes the first
    // attempt use the request's own startMs.
    var retryCount by remember(request) { mutableIntStateOf(0) }

    // Wire controller callbacks → player / store / advance / exit
    LaunchedEffect(controller) {
        controller.onSeek = { target -> player.seekTo(target) }
        controller.onPlayPause = player::setPlaying
        // Only positive positions are written, so a save that fires before any position has been
        // ticked does not call the store at all.
        controller.onSave = { pos, dur ->
            if (pos > 0L) progress.save(request.progressKey, pos, dur)
        }
        controller.onFinished = { latestExit.value() }
        controller.onPlayNext = { ep ->
            latestNextEpisode.value(nextRequest(request, ep, progress))
        }
        // For series playback, marks this episode as the series' last one each time a controller
        // is wired, before the user has watched any of it.
        request.seriesId?.let {
            progress.setLastEpisode(it, request.id)
        }
    }

    // (Re)start playback when the request or a retry changes. Resume
    // (call-site startMs) is only applied to the first attempt — a retry
    // continues from the last known position.
    LaunchedEffect(request, retryCount) {
        // On a retry, state.positionMs is read when the effect launches, i.e. the last ticked
        // position: a failure after a tick at 90 000 ms replays from 90 000, while retryCount 0
        // uses request.startMs.
        player.playVod(
            urls = credentials.vodUrls(request.kind, request.id, request.ext),
            startMs = if (retryCount == 0) request.startMs else state.positionMs,
            onEnded = controller::onEnded,
            onFailed = controller::onError,
        )
        // requestFocus can throw if the focusRequester modifier is not attached yet; runCatching
        // keeps that from cancelling the effect after playback has started.
        runCatching { rootFocus.requestFocus() }
    }

    // Position / buffering ticks from ExoPlayer
    LaunchedEffect(request) {
        // Runs every 500 ms until the request changes or the screen leaves, which cancels the
        // coroutine; an idle player is skipped so stopped or unprepared positions never reach the
        // controller.
        while (true) {
            delay(500)
            if (player.exo.playbackState != Player.STATE_IDLE) {
                controller.onTick(player.positionMs, player.durationMs, player.isBuffering)
            }
        }
    }

    // Re-grab focus when the side menu closes so DPAD keeps working
    LaunchedEffect(state.layerMenu) {
        // Runs on every menu open and close, and once at first composition; focus is only
        // requested when the value is false.
        if (!state.layerMenu) runCatching { rootFocus.requestFocus() }
    }

    // Pause when the app goes to the background
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, controller) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && controller.state.value.playing) {
                controller.togglePlay()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Persist on dispose (leaving the player / switching file)
    DisposableEffect(request) {
        // Keyed on request, so this fires when switching to another request as well as when
        // leaving. The outgoing controller saves its own progress before the player is stopped.
        onDispose {
            controller.saveNow()
            player.stop()
        }
    }

    val exo = player.exo
    // Smaller video dimension, shown by the bottom bar; seeded from the
    // current size and updated on every size change.
    var videoDim by remember { mutableIntStateOf(0) }

    // The size is seeded here because onVideoSizeChanged only reports later changes; without it a
    // video already sized would show 0. For example, 1920×1080 gives 1080, and an unknown 0×0
    // gives 0.
    DisposableEffect(exo) {
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                videoDim = min(videoSize.height, videoSize.width)
            }
        }
        videoDim = min(exo.videoSize.height, exo.videoSize.width)
        exo.addListener(listener)
        onDispose { exo.removeListener(listener) }
    }

    // Back: close the menu first, then step out of the player
    BackHandler {
        // Order matters: an open menu is closed first, then a visible next-episode card is
        // dismissed, and only then does back leave the player. closeMenu reports whether it closed
        // something.
        when {
            controller.closeMenu() -> Unit // menu closed, stay in player
            // Next-episode card is up: back dismisses it and stays in the player.
            state.nextInSec != null -> controller.cancelNext()
            else -> latestExit.value()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocus)
            .onPreviewKeyEvent { event ->
                if (state.layerMenu || state.error) return@onPreviewKeyEvent false
                val isCenter = event.key == Key.DirectionCenter ||
                    event.key == Key.Enter || event.key == Key.NumPadEnter
                // Key-up events for center and left/right are consumed as well, so only their
                // key-downs drive playback; other key-ups pass through.
                when (event.type) {
                    KeyEventType.KeyDown -> {
                        when {
                            // Long press on center opens the menu
                            isCenter && event.nativeKeyEvent.repeatCount == 1 -> controller.openMenu()
                            isCenter && event.nativeKeyEvent.repeatCount > 1 -> Unit
                            isCenter -> {
                                // While the next-episode countdown runs, center starts the next
                                // episode at once instead of pausing.
                                if (state.nextInSec != null) controller.playNextNow()
                                else controller.togglePlay()
                            }
                            // The key's repeat count is passed through for held keys; the
                            // on-screen buttons always pass 0.
                            event.key == Key.DirectionLeft || event.key == Key.MediaRewind ->
                                controller.seekStep(forward = false, repeatCount = event.nativeKeyEvent.repeatCount)
                            event.key == Key.DirectionRight || event.key == Key.MediaFastForward ->
                                controller.seekStep(forward = true, repeatCount = event.nativeKeyEvent.repeatCount)
                            event.key == Key.MediaPlayPause || event.key == Key.MediaPlay ||
                                event.key == Key.MediaPause -> controller.togglePlay()
                            event.key == Key.Menu -> controller.openMenu()
                            // This must come before the generic Up/Down branch, or Down would only
                            // ever show the controls. The modulo wraps the last resize mode back
                            // to the first.
                            event.key == Key.DirectionDown && state.controlsVisible -> {
                                player.setResize(ResizeMode.entries[(resizeMode.ordinal + 1) % ResizeMode.entries.size])
                                controller.showControls()
                            }
                            event.key == Key.DirectionUp || event.key == Key.DirectionDown ||
                                event.key == Key.Info -> controller.showControls()
                            else -> return@onPreviewKeyEvent false
                        }
                        // Every handled key-down is consumed here; unmatched keys already returned
                        // false above.
                        true
                    }
                    else -> isCenter ||
                        event.key == Key.DirectionLeft || event.key == Key.DirectionRight
                }
            }
            .focusable()
            .pointerInput(controller) { detectTapGestures { controller.showControls() } },
    ) {
        // The player surface — edge to edge, no insets/padding
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    useController = false // we draw our own controls
                    keepScreenOn = true
                    setPlayer(player.exo)
                }
            },
            modifier = Modifier.fillMaxSize(),
            onRelease = { it.player = null },
            update = {
                it.resizeMode = when (resizeMode) {
                    // The when has no else, so every ResizeMode entry must map to a media3
                    // constant; update re-runs whenever resizeMode changes.
                    ResizeMode.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    ResizeMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    ResizeMode.ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                }
            },
        )

        // The spinner is hidden while the error box is shown, as are both bars below.
        if (state.buffering && !state.error) BufferingSpinner(Modifier.align(Alignment.Center))

        AnimatedVisibility(
            visible = state.controlsVisible && !state.error,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(),
            exit = fadeOut(),
        ) { VodTopBar(state.title) }

        AnimatedVisibility(
            visible = state.controlsVisible && !state.error,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // videoHeight receives the smaller of width and height, not strictly the height, e.g.
            // 1080 for a 1920×1080 video.
            VodBottomBar(
                s = state,
                isTv = isTv,
                onRewind = { controller.seekStep(forward = false, repeatCount = 0) },
                onPlayPause = controller::togglePlay,
                onForward = { controller.seekStep(forward = true, repeatCount = 0) },
                onMenu = controller::openMenu,
                resize = resizeMode,
                videoHeight = videoDim,
                onCycleResize = {
                    player.setResize(ResizeMode.entries[(resizeMode.ordinal + 1) % ResizeMode.entries.size])
                    controller.showControls()
                },
            )
        }

        val next = state.nextEpisode
        val nextSec = state.nextInSec
        // The local copies let the compiler smart-cast both values to non-null; the card shows
        // only while a next episode and a countdown both exist.
        if (next != null && nextSec != null) {
            NextEpisodeCard(
                next = next,
                inSec = nextSec,
                isTv = isTv,
                onPlay = { controller.playNextNow() },
                onCancel = { controller.cancelNext() },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .navigationBarsPadding()
                    .padding(32.dp),
            )
        }

        if (state.error) {
            // Incrementing retryCount relaunches the playVod effect for the same request, resuming
            // from the last ticked position.
            VodErrorBox(
                onRetry = { retryCount++ },
                modifier = Modifier.align(Alignment.Center),
            )
        }

        // Right-side player menu
        AnimatedVisibility(
            visible = state.layerMenu,
            modifier = Modifier.align(Alignment.CenterEnd),
            enter = slideInHorizontally { it },
            exit = slideOutHorizontally { it },
        ) {
            // The menu works on the ExoPlayer directly, and resize changes go to the shared
            // player, whose resize flow feeds back into resizeMode.
            PlayerMenu(
                exo = player.exo,
                resize = resizeMode,
                onResize = player::setResize,
            )
        }

    }
}

/**
 * Builds the next episode's request from the current one: drops the
 * queue up to and including the next episode, and resolves the resume
 * position (non-resumable → start over).
 */
private fun nextRequest(current: VodPlayRequest, ep: Episode, store: WatchProgressStore): VodPlayRequest {
    // The next episode's progress is stored under its own episode key, which also becomes the new
    // request's progressKey.
    val nextKey = ProgressKeys.episode(ep.id)
    // Example: the title "Show · T1 E3 · Pilot" with season 1, number 4 and title "Next" becomes
    // "Show · T1 E4 · Next", or "Show · T1 E4" if the title is blank. Without " · T", the whole
    // title is kept. A queue [e4, e5, e6] with ep e4 becomes [e5, e6], and an episode missing from
    // the queue leaves it empty. A missing or non-resumable stored entry starts at 0.
    return current.copy(
        title = current.title.substringBefore(" · T") +
            " · T${ep.season} E${ep.number}" +
            (ep.title.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
        kind = VodKind.EPISODE,
        id = ep.id,
        ext = ep.ext,
        progressKey = nextKey,
        queue = current.queue.dropWhile { it.id != ep.id }.drop(1),
        startMs = store.get(nextKey)?.takeIf { it.resumable }?.positionMs ?: 0L,
    )
}
