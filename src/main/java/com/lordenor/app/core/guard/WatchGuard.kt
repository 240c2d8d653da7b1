package com.lordenor.app.core.guard

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WatchGuard(
    private val clock: () -> Long = System::currentTimeMillis,
    /** Teto da inatividade antes da pergunta "ainda estás a ver?". */
    val idleLimitMs: Long = 10_800_000L,
    /** O que a pessoa tem para responder antes de o app desligar sozinho. */
    val answerMs: Long = 60_000L
) {
    private var askedAt: Long? = null
    private var sleepAt: Long? = null
    /**
     * Idle time counts from construction until the first touch.
     */
    private var lastTouch = clock()

    private val _sleepMinutes = MutableStateFlow(0)
    val sleepMinutes: StateFlow<Int> = _sleepMinutes.asStateFlow()

    private val _prompt = MutableStateFlow<GuardPrompt>(GuardPrompt.None)
    val prompt: StateFlow<GuardPrompt> = _prompt.asStateFlow()

    val sleepDeadline: Long?
        get() = sleepAt

    /** Activa o corte automático daqui a `minutes` minutos; 0 desliga o sono. */
    fun setSleep(minutes: Int) {
        _sleepMinutes.value = minutes
        // Long multiply: 15 gives a deadline of now + 900_000 ms.
        sleepAt = if (minutes > 0) clock() + minutes * 60_000L else null
        if (_prompt.value is GuardPrompt.SleepEnding) _prompt.value = GuardPrompt.None
    }

    /** A pessoa mexeu — reinicia o contador de inatividade e fecha a pergunta de inatividade aberta. */
    fun touch() {
        lastTouch = clock()
        if (_prompt.value is GuardPrompt.StillWatching) {
            askedAt = null
            _prompt.value = GuardPrompt.None
        }
    }

    /** "Continuo a ver": desliga o sono e recomeça a contagem de inatividade. */
    fun keepWatching() {
        setSleep(0)
        touch()
    }

    fun tick(playing: Boolean) {
        // Shutdown is terminal; only reset() clears it.
        if (_prompt.value == GuardPrompt.Shutdown) return
        val now = clock()
        // Sleep is checked before inactivity and applies even when paused.
        sleepAt?.let { deadline ->
            val left = deadline - now
            if (left <= 0L) {
                finish()
                return
            }
            if (left <= answerMs) {
                // Rounded up: 1500 ms left shows 2, and 1 is shown until the deadline passes.
                _prompt.value = GuardPrompt.SleepEnding(((left + 999L) / 1000L).toInt())
                return
            }
        }
        if (!playing) {
            // Pausing drops any pending question, so the next idle period asks afresh.
            askedAt = null
            if (_prompt.value is GuardPrompt.StillWatching) _prompt.value = GuardPrompt.None
            return
        }
        if (now - lastTouch >= idleLimitMs) {
            // Fixed on the first idle tick, so the answer window runs from when the question first
            // appears.
            val asked = askedAt ?: now.also { askedAt = it }
            val left = asked + answerMs - now
            if (left <= 0L) {
                finish()
                return
            }
            _prompt.value = GuardPrompt.StillWatching(((left + 999L) / 1000L).toInt())
        }
    }

    private fun finish() {
        sleepAt = null
        _sleepMinutes.value = 0
        askedAt = null
        _prompt.value = GuardPrompt.Shutdown
    }

    /** Limpa todo o estado do guard. */
    fun reset() {
        lastTouch = clock()
        askedAt = null
        sleepAt = null
        _sleepMinutes.value = 0
        _prompt.value = GuardPrompt.None
    }

    companion object {
        val shared = WatchGuard()

        /** Opções de sono em minutos; 0 desliga. */
        val SLEEP_OPTIONS = listOf(0, 15, 30, 45, 60, 90, 120)

        /**
         * For example, 45 gives "45 min", 90 gives "1h30" and 120 gives "2 h".
         */
        fun label(min: Int): String {
            if (min == 0) return "Desligado"
            if (min < 60) return "$min min"
            val rest = min % 60
            if (rest == 0) return "${min / 60} h"
            return "${min / 60}h$rest"
        }
    }
}
