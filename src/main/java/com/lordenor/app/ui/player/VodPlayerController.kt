package com.lordenor.app.ui.player

import com.lordenor.app.data.xtream.Episode
import com.lordenor.app.ui.nav.VodPlayRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Transport-Logik des VOD-Players: Sprung mit Beschleunigung, Controls auto-hide
 * nach 4 s, Layer-Menue und Countdown zur naechsten Episode. Die Engine wird ueber
 * Callbacks gesteuert.
 */
class VodPlayerController(private val request: VodPlayRequest, private val scope: CoroutineScope) {

    private val _state = MutableStateFlow(
        VodUiState(request.title, request.startMs)
    )
    val state: StateFlow<VodUiState> = _state.asStateFlow()

    /** Ziel-Position der laufenden/letzten Sprungfolge. */
    private var targetMs = request.startMs
    private var lastSavedMs = request.startMs
    private var hideJob: Job? = null
    private var nextJob: Job? = null
    private var nextCancelled = false

    var onSeek: (Long) -> Unit = {}
    var onPlayPause: (Boolean) -> Unit = {}
    var onSave: (Long, Long) -> Unit = { _, _ -> }
    var onPlayNext: (Episode) -> Unit = {}
    var onFinished: () -> Unit = {}

    init { showControls() }

    /** Engine-Tick: Position, Laenge, Ladezustand. */
    fun onTick(positionMs: Long, durationMs: Long, buffering: Boolean) {
        // Each tick resets the seek target, so a new seek sequence starts from the real position;
        // between ticks, steps add up on targetMs.
        targetMs = positionMs
        _state.update { it.copy(positionMs = positionMs, durationMs = durationMs, buffering = buffering, error = false) }
        // Saves once playback is at least 10 s away from the last save, either way, so a seek
        // backward is saved too.
        if (abs(positionMs - lastSavedMs) >= SAVE_EVERY_MS) save()
        val hasNext = request.queue.isNotEmpty()
        // Der Countdown laeuft in eigener Coroutine; liegt das Ende nicht mehr nah
        // (z. B. Seek zurueck), wird er hier abgebrochen.
        val nearEnd = durationMs > 0 && (durationMs - positionMs) <= NEXT_AT_MS
        if (!nearEnd && nextJob?.isActive == true) stopCountdown()
        // Countdown startet schon nahe dem Ende, aber nur waehrend der Wiedergabe.
        if (hasNext && nearEnd && _state.value.playing) startNextCountdown(request.queue.first())
    }

    /** Engine-Ende: Queue-Countdown oder Abgang. */
    fun onEnded() {
        save()
        val hasNext = request.queue.isNotEmpty()
        if (hasNext && !nextCancelled) startNextCountdown(request.queue.first())
        else onFinished()
    }

    fun onError() { _state.update { it.copy(error = true, buffering = false) } }

    fun togglePlay() {
        val playing = !_state.value.playing
        _state.update { it.copy(playing = playing) }
        onPlayPause(playing)
        // Resuming does not restart the countdown directly; the next tick near the end does.
        if (!playing) { save(); stopCountdown() }
        showControls()
    }

    /** Sprung mit Beschleunigung: 10 s, ab 5× 30 s, ab 15× 1 min. */
    fun seekStep(forward: Boolean, repeatCount: Int) {
        val stepMs = when {
            repeatCount >= 15 -> 60_000L
            repeatCount >= 5 -> 30_000L
            else -> 10_000L
        }
        val duration = _state.value.durationMs
        if (duration <= 0) return
        val delta = if (forward) stepMs else -stepMs
        // Clamped to 0..duration-1000, so a step never lands in the last second; with duration
        // 60_000, 55_000 + 10_000 gives 59_000.
        targetMs = (targetMs + delta).coerceIn(0, (duration - 1000).coerceAtLeast(0))
        _state.update { it.copy(positionMs = targetMs) }
        onSeek(targetMs)
        showControls()
    }

    fun showControls() {
        _state.update { it.copy(controlsVisible = true) }
        hideJob?.cancel()
        // Controls hide only during playback; while paused they stay visible.
        if (_state.value.playing) {
            hideJob = scope.launch {
                delay(HIDE_MS)
                _state.update { it.copy(controlsVisible = false) }
            }
        }
    }

    fun openMenu() {
        hideJob?.cancel()
        _state.update { it.copy(layerMenu = true, controlsVisible = false) }
    }

    /** Layer zurueck — Rueckgabe false = keiner offen. */
    fun closeMenu(): Boolean {
        if (!_state.value.layerMenu) return false
        _state.update { it.copy(layerMenu = false) }
        return true
    }

    fun playNextNow() {
        // Prefers the episode shown in the countdown, otherwise the head of the queue; with an
        // empty queue nothing happens.
        val next = _state.value.nextEpisode ?: request.queue.firstOrNull() ?: return
        nextJob?.cancel()
        save()
        onPlayNext(next)
    }

    fun cancelNext() {
        nextCancelled = true
        nextJob?.cancel()
        _state.update { it.copy(nextEpisode = null, nextInSec = null) }
    }

    /** Fortschritt sofort sichern. */
    fun saveNow() = save()

    private fun startNextCountdown(next: Episode) {
        // Ticks call this repeatedly near the end; an active job is not restarted. After
        // cancelNext no countdown starts again, and onEnded then calls onFinished.
        if (nextCancelled || nextJob?.isActive == true) return
        nextJob = scope.launch {
            for (i in NEXT_COUNTDOWN downTo 1) {
                _state.update { it.copy(nextEpisode = next, nextInSec = i) }
                delay(1000)
            }
            playNextNow()
        }
    }

    private fun stopCountdown() {
        nextJob?.cancel()
        _state.update { it.copy(nextEpisode = null, nextInSec = null) }
    }

    private fun save() {
        val s = _state.value
        // Nothing is saved while the duration is unknown, and lastSavedMs stays unchanged.
        if (s.durationMs <= 0) return
        lastSavedMs = s.positionMs
        onSave(s.positionMs, s.durationMs)
    }

    companion object {
        const val SAVE_EVERY_MS = 10_000L
        const val NEXT_AT_MS = 15_000L
        const val NEXT_COUNTDOWN = 10
        const val HIDE_MS = 4_000L
    }
}
