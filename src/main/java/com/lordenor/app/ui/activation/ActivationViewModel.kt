/*
 * Drives the activation screen. Typed text is normalized into the code held in a StateFlow of
 * ActivationUiState, and submit passes that code to ActivationManager on viewModelScope. Each
 * ActivationOutcome becomes either an activated session or an error message with a support
 * WhatsApp contact. The loading flag blocks overlapping submits and is cleared on every outcome.
 * consumeActivated resets the session and the code.
 */
package com.lordenor.app.ui.activation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordenor.app.domain.ActivationManager
import com.lordenor.app.domain.ActivationOutcome
import com.lordenor.app.ui.StatusMessages
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ActivationViewModel(private val manager: ActivationManager) : ViewModel() {

    private val _state = MutableStateFlow(ActivationUiState())
    val state: StateFlow<ActivationUiState> = _state.asStateFlow()

    fun onCodeChange(value: String) {
        // mantém só alfanumérico maiúsculo, até 8 chars
        val clean = value.uppercase().filter { it.isLetterOrDigit() }.take(8)
        // Any edit clears a shown error; for example "ab-12 c" becomes "AB12C".
        _state.update { it.copy(code = clean, error = null) }
    }

    fun submit() {
        val code = _state.value.code
        // A call made while a request is in flight returns without launching another one.
        if (_state.value.loading) return
        // Codes of 4 to 7 characters pass this check, and onCodeChange caps the length at 8.
        if (code.length < 4) {
            _state.update { it.copy(error = "Digite o código completo.") }
            return
        }
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val outcome = manager.activate(code)) {
                is ActivationOutcome.Success ->
                    _state.update { it.copy(loading = false, activated = outcome.session) }
                is ActivationOutcome.Denied ->
                    fail(StatusMessages.forStatus(outcome.status), outcome.supportWhatsapp)
                is ActivationOutcome.NoServer ->
                    fail(StatusMessages.forStatus("no_server"), outcome.supportWhatsapp)
                // Offline carries no contact, so the WhatsApp number already in state is kept.
                ActivationOutcome.Offline ->
                    fail(StatusMessages.forStatus("offline"), _state.value.supportWhatsapp)
            }
        }
    }

    /** Limpa a sessão ativada e o código digitado. */
    fun consumeActivated() = _state.update { it.copy(activated = null, code = "") }

    /**
     * Sets the error and contact from outside submit; a null message clears the error without
     * changing loading.
     */
    fun showError(message: String?, whatsapp: String) =
        _state.update { it.copy(error = message, supportWhatsapp = whatsapp) }

    private fun fail(message: String, whatsapp: String) {
        _state.update { it.copy(loading = false, error = message, supportWhatsapp = whatsapp) }
    }
}
