package com.lordenor.app.ui.player

import com.lordenor.app.data.xtream.LiveStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Estado puro do player — sem Android, portanto testável sem framework.
 * A UI só observa [state] e repassa eventos de controle remoto/botão.
 *
 * O canal tocado é sempre `channels[index]`.
 */
class PlayerController(
    channels: List<LiveStream>,
    startIndex: Int,
    private val scope: CoroutineScope,
) {
    /**
     * This check has to run before _state is built, because coerceIn(0, -1) would throw on an
     * empty list.
     */
    init {
        require(channels.isNotEmpty()) { "lista de canais vazia" }
    }

    private val _state = MutableStateFlow(
        PlayerUiState(
            channels = channels,
            index = startIndex.coerceIn(0, channels.lastIndex),
        )
    )
    val state: StateFlow<PlayerUiState> = _state.asStateFlow()

    /** Chamado quando o voltar único expira sem um segundo toque (sair do player). */
    var onExit: () -> Unit = {}

    private var retryJob: Job? = null
    private var toastJob: Job? = null
    private var infoJob: Job? = null
    private var volumeJob: Job? = null

    /**
     * This must stay below the Job fields: their "= null" initializers run in declaration order
     * and would otherwise drop the job launched here.
     */
    init {
        showInfo()
    }

    /** Número de exibição do canal (`num`, ou a posição quando vazio). */
    fun displayNumber(i: Int): String = _state.value.channels[i].num.ifEmpty { "${i + 1}" }

    /** CH−/CH+: circula a lista de canais; volta ao topo/base. */
    fun zap(forward: Boolean) {
        val s = _state.value
        val n = s.channels.size
        // Adding n keeps the left operand non-negative, because Kotlin's % keeps the dividend's
        // sign. With 10 channels, back from 0 gives (0 - 1 + 10) % 10 = 9, and forward from 9
        // gives 0.
        jumpTo((if (forward) s.index + 1 else s.index - 1 + n) % n)
    }

    fun jumpTo(index: Int) {
        val s = _state.value
        // Reselecting the current channel does nothing, so previousIndex keeps pointing at a
        // different channel and playback is not restarted.
        if (index !in s.channels.indices || index == s.index) return
        _state.update {
            it.copy(
                index = index,
                previousIndex = s.index,
                connection = Connection.Loading,
                playToken = it.playToken + 1,
            )
        }
        onChannelChanged()
    }

    /** Substitui a lista de canais e reinicia a reprodução no índice dado. */
    fun setChannels(channels: List<LiveStream>, index: Int) {
        if (channels.isEmpty()) return
        // A pending number would be looked up in the new list, and a pending exit would still
        // fire.
        numberJob?.cancel(); exitJob?.cancel()
        _state.update {
            it.copy(
                channels = channels,
                index = index.coerceIn(0, channels.lastIndex),
                previousIndex = null,
                typedNumber = "",
                connection = Connection.Loading,
                playToken = it.playToken + 1,
            )
        }
        onChannelChanged()
    }

    /** Alterna com o canal anterior. */
    fun goToPrevious() {
        val prev = _state.value.previousIndex ?: return
        jumpTo(prev)
        showToast("← Voltando para ${displayNumber(prev)} · ${_state.value.channels[prev].name}")
    }

    // ---- Número digitado ----

    private var numberJob: Job? = null

    fun typeDigit(d: Int) {
        if (_state.value.typedNumber.length >= 4) return
        _state.update { it.copy(typedNumber = it.typedNumber + d) }
        numberJob?.cancel()
        numberJob = scope.launch {
            delay(NUMBER_MS)
            commitNumber()
        }
    }

    fun commitNumber() {
        numberJob?.cancel()
        // "007" matches channel "7"; "0000" becomes empty and is discarded.
        val num = _state.value.typedNumber.trimStart('0')
        _state.update { it.copy(typedNumber = "") }
        if (num.isEmpty()) return
        // When several channels share a number, the first one wins.
        val target = _state.value.channels.indices.firstOrNull { displayNumber(it) == num }
        if (target == null) showToast("Canal $num não encontrado")
        else jumpTo(target)
    }

    // ---- Info bar / camadas ----

    fun showInfo() {
        _state.update { it.copy(infoVisible = true) }
        infoJob?.cancel()
        infoJob = scope.launch {
            delay(INFO_MS)
            _state.update { it.copy(infoVisible = false) }
        }
    }

    fun openChannelList() {
        infoJob?.cancel()
        _state.update { it.copy(infoVisible = false, layer = Layer.CHANNEL_LIST) }
    }

    fun openMenu() {
        infoJob?.cancel()
        _state.update { it.copy(infoVisible = false, layer = Layer.MENU) }
    }

    fun closeLayer(): Boolean {
        if (_state.value.layer == Layer.NONE) return false
        _state.update { it.copy(layer = Layer.NONE) }
        return true
    }

    // ---- Voltar em camadas ----

    private var lastBackMs: Long? = null
    private var exitJob: Job? = null

    /**
     * Retorna o que a UI deve fazer:
     * - fecha a camada aberta ou descarta o número digitado;
     * - sem canal anterior, sai na hora;
     * - senão, o 1º voltar agenda [onExit] após [DOUBLE_BACK_MS]; um 2º voltar dentro
     *   desse intervalo cancela a saída e volta ao canal anterior.
     */
    fun onBack(nowMs: Long): BackResult {
        if (closeLayer()) return BackResult.HANDLED
        if (_state.value.typedNumber.isNotEmpty()) {
            numberJob?.cancel(); _state.update { it.copy(typedNumber = "") }
            return BackResult.HANDLED
        }
        val last = lastBackMs
        // The exitJob check makes sure onExit has not already run before the second press is
        // treated as a double back.
        if (last != null && nowMs - last < DOUBLE_BACK_MS && exitJob?.isActive == true) {
            exitJob?.cancel(); lastBackMs = null
            goToPrevious()
            return BackResult.HANDLED
        }
        // With no channel to return to, there is no double-back window, so the player exits at
        // once.
        if (_state.value.previousIndex == null) return BackResult.EXIT
        lastBackMs = nowMs
        exitJob?.cancel()
        exitJob = scope.launch { delay(DOUBLE_BACK_MS); onExit() }
        return BackResult.HANDLED
    }

    // ---- Volume de sistema ----

    fun onVolume(percent: Int) {
        _state.update { it.copy(volumePercent = percent.coerceIn(0, 100)) }
        volumeJob?.cancel()
        volumeJob = scope.launch {
            delay(VOLUME_MS)
            _state.update { it.copy(volumePercent = null) }
        }
    }

    // ---- Conexão / resiliência ----

    fun onPlaying(token: Int) {
        // Each jump or replay bumps playToken, so a callback carrying an older token belongs to a
        // superseded attempt and must not change the connection state.
        if (token != _state.value.playToken) return // onPlaying de player antigo
        failures = 0
        _state.update { it.copy(connection = Connection.Playing) }
    }

    fun onPlaybackFailed(token: Int) {
        if (token != _state.value.playToken) return // falha de reprodução antiga ignorada
        failures++
        retryJob?.cancel()
        // Failures 1 to 3 each retry after 1.5 s; the 4th starts a 5-second NoSignal countdown and
        // then replays.
        if (failures <= MAX_RETRIES) {
            _state.update { it.copy(connection = Connection.Reconnecting(failures, MAX_RETRIES)) }
            retryJob = scope.launch {
                delay(RETRY_DELAY_MS)
                replay()
            }
        } else {
            retryJob = scope.launch {
                // Contagem regressiva de "sem sinal", segundo a segundo, depois replay.
                for (s in NO_SIGNAL_COUNTDOWN_SEC downTo 1) {
                    _state.update { it.copy(connection = Connection.NoSignal(s)) }
                    delay(1000)
                }
                // Resetting here lets the next failure start a full set of quick retries again.
                failures = 0
                replay()
            }
        }
    }

    fun retryNow() {
        retryJob?.cancel()
        failures = 0
        replay()
    }

    private fun replay() {
        // The new token marks a fresh attempt; callbacks that still carry the previous token are
        // ignored by onPlaying and onPlaybackFailed.
        _state.update { it.copy(connection = Connection.Loading, playToken = it.playToken + 1) }
    }

    private fun onChannelChanged() {
        failures = 0
        retryJob?.cancel()
        showInfo()
    }

    private fun showToast(text: String) {
        _state.update { it.copy(toast = text) }
        toastJob?.cancel()
        toastJob = scope.launch {
            delay(TOAST_MS)
            _state.update { it.copy(toast = null) }
        }
    }

    private var failures = 0

    companion object {
        const val INFO_MS = 5_000L
        const val NUMBER_MS = 2_000L
        const val DOUBLE_BACK_MS = 600L
        const val VOLUME_MS = 2_000L
        const val TOAST_MS = 2_500L
        const val RETRY_DELAY_MS = 1_500L
        const val MAX_RETRIES = 3
        const val NO_SIGNAL_COUNTDOWN_SEC = 5
    }
}
