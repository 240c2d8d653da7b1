package com.lordenor.app.core.guard

/** Prompt modal que o guard pede à UI desenhar. */
sealed interface GuardPrompt {
    /**
     * None means nothing to draw; every other case asks for a modal.
     */
    data object None : GuardPrompt
    /** Sono em curso: contagem até desligar. */
    data class SleepEnding(val secondsLeft: Int) : GuardPrompt
    /** Inatividade: perguntar se ainda está a ver. Sem resposta, desliga. */
    data class StillWatching(val secondsLeft: Int) : GuardPrompt
    /** Desligamento em curso. */
    data object Shutdown : GuardPrompt
}
