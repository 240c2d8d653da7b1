package com.lordenor.app.ui.activation

import com.lordenor.app.data.session.Session

/** Estado de UI da tela de ativação. */
data class ActivationUiState(
    val code: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val supportWhatsapp: String = "",
    val activated: Session? = null,
)
