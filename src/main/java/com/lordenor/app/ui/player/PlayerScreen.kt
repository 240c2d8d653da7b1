/*
 * Compose screen for live playback. A remembered PlayerController holds the playing list, index,
 * play token, connection status, open layer and transient overlay values, and every input ends in
 * one of its methods. Effects turn that state into side effects: `player.play` and an EPG request
 * whenever index or token change, focus moves, and stop/retry around the app lifecycle. Effects
 * also feed STREAM_MUSIC volume changes back to the controller. The root Box takes remote keys,
 * taps and vertical drags, then draws the video and each overlay straight from the collected
 * state.
 */
package com.lordenor.app.ui.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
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
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.ui.live.LiveUiState
import com.lordenor.app.ui.player.overlay.ChannelListOverlay
import com.lordenor.app.ui.player.overlay.InfoBar
import com.lordenor.app.ui.player.overlay.NoSignalScreen
import com.lordenor.app.ui.player.overlay.NumberEntry
import com.lordenor.app.ui.player.overlay.PlayerMenu
import com.lordenor.app.ui.player.overlay.PlayerToast
import com.lordenor.app.ui.player.overlay.ReconnectingBadge
import com.lordenor.app.ui.player.overlay.VolumeIndicator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * The live player host: owns playback start/switch, reconnect handling and all overlays.
 * EPG data for the playing channel is requested via [onRequestEpg].
 */
@Composable
fun PlayerScreen(
    player: SharedPlayer,
    credentials: XtreamCredentials,
    channels: List<LiveStream>,
    startIndex: Int,
    isTv: Boolean,
    live: LiveUiState,
    onCategory: (String) -> Unit,
    onRequestEpg: (streamId: String) -> Unit,
    onExit: (dismissedStreamId: String) -> Unit,
    /** Fired when the current channel falls into no-signal. */
    onUnavailable: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Remembered with no keys, so later `channels` or `startIndex` arguments are ignored;
    // switching lists after first composition goes through `controller.setChannels`.
    val controller = remember { PlayerController(channels, startIndex, scope) }
    val state by controller.state.collectAsState()
    // The resize mode comes from the shared player, so the PlayerView below and the menu's resize
    // option read and write the same value.
    val resize by player.resize.collectAsState()

    // Both callbacks are read later from long-lived lambdas (the controller's exit hook, the
    // no-signal effect), so they must always call the newest lambda passed in, not the one from
    // first composition.
    val latestExit by rememberUpdatedState(onExit)
    val latestUnavailable by rememberUpdatedState(onUnavailable)

    val focus = remember { FocusRequester() }
    // A separate requester for the no-signal retry control, so focus can move there while the root
    // box stays the default key target.
    val retryFocus = remember { FocusRequester() }

    val audioManager = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    // EPG summaries below are computed against this second-resolution time, which only advances
    // when this function recomposes.
    val nowSec = System.currentTimeMillis() / 1000L

    // Exit reports the channel that was playing.
    LaunchedEffect(controller) { controller.onExit = { latestExit(controller.state.value.current.streamId) } }

    // On TV the shared player keeps running when the browse focus is on the playing channel.
    val focused = isTv && live.focusedChannel?.streamId == state.current.streamId
    // `onDispose` runs long after composition; the updated state makes it see whether the playing
    // channel is focused at disposal time. Example: on TV with browse focus on stream 42 while 42
    // plays, leaving keeps playback running.
    val focusedState by rememberUpdatedState(focused)
    DisposableEffect(Unit) {
        onDispose { if (!focusedState) player.stop() }
    }

    // Marks that the current OK press already opened the menu, so its key-up must not also open
    // the channel list.
    var okLongPress by remember { mutableStateOf(false) }

    // ---- System volume → overlay. STREAM_MUSIC only.
    DisposableEffect(controller) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                // A null intent gives null here, which is not STREAM_MUSIC, so that case returns
                // too.
                val streamType = intent?.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1)
                if (streamType != AudioManager.STREAM_MUSIC) return
                val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                // Percent is computed with integer division, with the max clamped to at least 1 to
                // avoid dividing by zero. Example: volume 7 of 15 gives 700 / 15 = 46.
                controller.onVolume(current * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1))
            }
        }
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(VOLUME_CHANGED_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // Registration and unregistration are paired with the controller key, so a receiver is
        // never left registered after this screen leaves.
        onDispose { context.unregisterReceiver(receiver) }
    }

    // ---- Start / switch playback whenever the current channel or token changes.
    LaunchedEffect(state.index, state.playToken) {
        // Keyed on index and playToken: to replay the same channel the controller must hand out a
        // new token, since an unchanged index alone does not restart this effect.
        player.play(
            urls = credentials.liveUrls(state.current.streamId),
            token = state.playToken,
            onPlaying = controller::onPlaying,
            onFailed = controller::onPlaybackFailed,
        )
        // EPG is requested after each start, so a channel switch or retry also refreshes its
        // programme data.
        onRequestEpg(state.current.streamId)
    }

    // ---- Focus management.
    val noSignalActive = state.connection is Connection.NoSignal
    val layer = state.layer
    // Runs on entering or leaving no-signal and on every layer change. While still in no-signal a
    // layer change calls `latestUnavailable` again. `requestFocus` throws if its requester is not
    // attached yet, so runCatching keeps that from crashing the effect.
    LaunchedEffect(noSignalActive, layer) {
        runCatching {
            if (state.connection is Connection.NoSignal) {
                latestUnavailable()
                retryFocus.requestFocus()
            } else if (state.layer == Layer.NONE) {
                focus.requestFocus()
            }
        }
    }

    // Stop while in the background, retry when coming back.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Set only by our own ON_STOP. The ON_START replayed when the observer is first added
        // therefore does not trigger a retry.
        var stoppedByUs = false
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    stoppedByUs = true
                    player.stop()
                }
                Lifecycle.Event.ON_START -> if (stoppedByUs) {
                    stoppedByUs = false
                    // ON_STOP has already stopped the player, so returning to the foreground asks
                    // the controller to start playback again.
                    controller.retryNow()
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    var clock by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // Locale.ROOT keeps a fixed 24-hour "HH:mm". With a 15 s tick the shown minute can lag the
        // real one by up to 15 s.
        val sdf = SimpleDateFormat("HH:mm", Locale.ROOT)
        while (true) {
            clock = sdf.format(Date())
            delay(15_000)
        }
    }

    BackHandler {
        // The current time is passed so the controller decides from press timing and open layers
        // whether Back exits. Exit reports the stream playing now.
        if (controller.onBack(System.currentTimeMillis()) == BackResult.EXIT) {
            latestExit(state.current.streamId)
        }
    }

    // ---- Root box: holds the gesture/key catcher.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focus)
            .onPreviewKeyEvent { event ->
                val isOkKey =
                    event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter
                // Every key other than OK passes through here untouched, except Back with a layer
                // open. OK also passes through to overlays when a layer is open or no-signal is
                // shown. The exception is a long press already in progress, whose key-up must
                // still be consumed here to clear the flag.
                if (!isOkKey ||
                    (!okLongPress && (state.layer != Layer.NONE || state.connection is Connection.NoSignal))
                ) {
                    // Back closes an open layer on key-up.
                    if (event.key == Key.Back && state.layer != Layer.NONE) {
                        // Both key-down and key-up are consumed, so Back closes exactly one layer
                        // and goes no further.
                        if (event.type == KeyEventType.KeyUp) controller.closeLayer()
                        return@onPreviewKeyEvent true
                    }
                    return@onPreviewKeyEvent false
                }
                val native = event.nativeKeyEvent
                // First auto-repeat of OK counts as a long press and opens the menu.
                if (event.type == KeyEventType.KeyDown && native.repeatCount == 1 && state.layer == Layer.NONE) {
                    okLongPress = true
                    controller.openMenu()
                }
                if (event.type == KeyEventType.KeyUp) {
                    // A short OK press opens the channel list.
                    if (!okLongPress && !native.isCanceled && native.eventTime - native.downTime < 500L) {
                        controller.openChannelList()
                    }
                    okLongPress = false
                }
                // Every OK event that reaches this point is consumed, so `onKeyEvent` below never
                // sees OK.
                true
            }
            .onKeyEvent { event ->
                if (state.layer != Layer.NONE || state.connection is Connection.NoSignal) {
                    return@onKeyEvent false
                }
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // KEYCODE_0..KEYCODE_9 are consecutive, so KEYCODE_5 gives 5. Any other key,
                // numpad digits included, gives a value outside 0..9.
                val digit = event.nativeKeyEvent.keyCode - android.view.KeyEvent.KEYCODE_0
                when {
                    // KEYCODE_0..9
                    digit in 0..9 -> {
                        // The controller collects the digits; the typed number is shown below
                        // while `typedNumber` is non-empty.
                        controller.typeDigit(digit)
                        true
                    }
                    event.key == Key.ChannelUp -> { controller.zap(true); true }
                    event.key == Key.ChannelDown -> { controller.zap(false); true }
                    // D-pad directions only reveal the info bar; channel change is left to the
                    // channel keys and digits.
                    event.key == Key.DirectionUp || event.key == Key.DirectionDown ||
                        event.key == Key.DirectionLeft || event.key == Key.DirectionRight ||
                        event.key == Key.Info -> { controller.showInfo(); true }
                    event.key == Key.Menu -> { controller.openMenu(); true }
                    // Returns to the previously played channel.
                    event.key == Key.LastChannel -> { controller.goToPrevious(); true }
                    else -> false
                }
            }
            .focusable()
            .pointerInput(controller) {
                // A tap anywhere on the video reveals the info bar.
                detectTapGestures(onTap = { controller.showInfo() })
            }
            .pointerInput(controller) {
                // Vertical drag distance in pixels, reset at each drag start. Example: a drag with
                // total delta -120 ends above -80 and zaps up, while -50 does nothing.
                var accumY = 0f
                detectVerticalDragGestures(
                    onDragStart = { accumY = 0f },
                    onDragEnd = {
                        when {
                            accumY < -80f -> controller.zap(true)
                            accumY > 80f -> controller.zap(false)
                        }
                    },
                    onVerticalDrag = { _, delta -> accumY += delta },
                )
            },
    ) {
        // ---- Video surface: PlayerView minus the stock controller.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                PlayerView(ctx).apply {
                    useController = false
                    // The stock controls are off, since all input is handled by the modifiers
                    // above. keepScreenOn holds the display awake while the view exists.
                    keepScreenOn = true
                    // The factory runs once per view, so the shared ExoPlayer instance is attached
                    // only once.
                    setPlayer(player.exo)
                }
            },
            update = {
                it.resizeMode = when (resize) {
                    ResizeMode.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    ResizeMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    ResizeMode.ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                }
            },
            onRelease = { it.player = null },
        )

        val connection = state.connection
        // ---- NO_SIGNAL is drawn over the video.
        if (connection is Connection.NoSignal) {
            // Gets the retry countdown, a retry action and a jump to the next channel. Its retry
            // control takes the focus requester moved to by the focus effect.
            NoSignalScreen(
                state.current.name,
                connection.retryInSec,
                controller::retryNow,
                { controller.zap(true) },
                retryFocus = retryFocus,
            )
        }

        // ---- InfoBar.
        val infoBarVisible = (state.infoVisible || connection == Connection.Loading || connection is Connection.Reconnecting) &&
            connection !is Connection.NoSignal && state.layer == Layer.NONE
        AnimatedVisibility(
            visible = infoBarVisible,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically { it } + fadeIn(),
            exit = slideOutVertically { it } + fadeOut(),
        ) {
            // `summary` is null when no EPG is loaded yet for this stream.
            InfoBar(
                stream = state.current,
                number = controller.displayNumber(state.index),
                summary = live.epg[state.current.streamId]
                    ?.let { EpgSummary.from(it, nowSec) },
                loading = connection == Connection.Loading,
                clock = clock,
            )
        }

        // ---- Small overlays.
        if (connection is Connection.Reconnecting) {
            ReconnectingBadge(
                connection, Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(24.dp),
            )
        }
        // A null percent hides the indicator; the volume receiver above is what sets it.
        state.volumePercent?.let { percent ->
            VolumeIndicator(percent, Modifier.align(Alignment.CenterEnd).padding(32.dp))
        }
        if (state.typedNumber.isNotEmpty()) {
            NumberEntry(state.typedNumber, Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(32.dp))
        }
        state.toast?.let { toast ->
            PlayerToast(toast, Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 72.dp))
        }

        // ---- Slide-in layers.
        AnimatedVisibility(
            visible = state.layer == Layer.CHANNEL_LIST,
            modifier = Modifier.align(Alignment.CenterStart),
            enter = slideInHorizontally { -it },
            exit = slideOutHorizontally { -it },
        ) {
            // The list browses `live` categories, which may differ from the playing list kept in
            // `state.channels`.
            ChannelListOverlay(
                categories = live.categories,
                selectedCategoryId = live.selectedCategoryId,
                channels = live.channels,
                playingId = state.current.streamId,
                epgFor = { id -> live.epg[id]?.let { EpgSummary.from(it, nowSec) } },
                onCategory = onCategory,
                { onRequestEpg(it.streamId) },
                onOpen = { ch ->
                    val index = state.channels.indexOfFirst { it.streamId == ch.streamId }
                    controller.closeLayer()
                    if (index < 0) {
                        // Channel comes from another category: switch the playing list.
                        controller.setChannels(
                            live.channels,
                            live.channels.indexOfFirst { it.streamId == ch.streamId },
                        )
                    } else {
                        controller.jumpTo(index)
                    }
                },
            )
        }
        AnimatedVisibility(
            visible = state.layer == Layer.MENU,
            modifier = Modifier.align(Alignment.CenterEnd),
            enter = slideInHorizontally { it },
            exit = slideOutHorizontally { it },
        ) {
            // The menu gets the ExoPlayer directly plus the shared resize value and its setter.
            PlayerMenu(player.exo, resize, player::setResize)
        }

        // ---- Touch-only corner buttons.
        if (!isTv && state.layer == Layer.NONE && state.infoVisible) {
            // Touch devices have no OK or Menu key, so these buttons stand in for them. They are
            // shown only with the info bar up and no layer open.
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .statusBarsPadding()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(onClick = { controller.openChannelList() }) {
                    Text("Channels")
                }
                OutlinedButton(onClick = { controller.openMenu() }) {
                    Text("Menu")
                }
            }
        }
    }
}

// ---- System volume broadcast --------------------------------------------

private const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
/**
 * The volume broadcast carries the stream type in this extra. The receiver above drops every
 * change that is not STREAM_MUSIC.
 */
private const val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
