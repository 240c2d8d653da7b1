package com.lordenor.app.domain

import com.lordenor.app.data.session.Session

/**
 * Estados da tela de ativação. O domínio fala motivos estáveis, nunca texto.
 */
sealed interface ActivationOutcome {
    /**
     * ActivationManager stores this session before returning Success, so the next resume can load
     * it.
     */
    data class Success(val session: Session) : ActivationOutcome

    /** Painel recusou o código (ou o código digitado é curto demais). */
    data class Denied(val status: String, val supportWhatsapp: String) : ActivationOutcome

    /** Painel respondeu mas sem base utilizável. */
    data class NoServer(val supportWhatsapp: String) : ActivationOutcome

    /** Painel inatingível. */
    data object Offline : ActivationOutcome
}
