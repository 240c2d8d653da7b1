/*
 * Holds the app's top-level state in a StateFlow, driven by ActivationManager. start resumes on
 * creation, onActivated and logout set the state directly, and failover swaps the session inside
 * Ready.
 */
package com.lordenor.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lordenor.app.data.session.Session
import com.lordenor.app.domain.ActivationManager
import com.lordenor.app.domain.StartupOutcome

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AppViewModel(private val manager: ActivationManager) : ViewModel() {

    private val _state = MutableStateFlow<AppState>(AppState.Loading)
    val state: StateFlow<AppState> = _state.asStateFlow()

    init { start() }

    fun start() {
        // Reset first, so a retried start shows Loading until resume returns.
        _state.value = AppState.Loading
        viewModelScope.launch {
            _state.value = when (val outcome = manager.resume()) {
                is StartupOutcome.Ready -> AppState.Ready(outcome.session, outcome.offline)
                // Denied below reuses the activation screen with a status text and support
                // contact.
                StartupOutcome.NeedsActivation -> AppState.NeedsActivation()
                is StartupOutcome.Denied -> AppState.NeedsActivation(
                    StatusMessages.forStatus(outcome.status), outcome.supportWhatsapp,
                )
                StartupOutcome.Offline -> AppState.Offline
            }
        }
    }

    fun onActivated(session: Session) { _state.value = AppState.Ready(session, offline = false) }

    fun failover() {
        // Failover only applies while Ready; any other state returns without launching.
        val current = _state.value as? AppState.Ready ?: return
        // A null from failover keeps the current session; otherwise only the session changes, so
        // the offline flag is kept.
        viewModelScope.launch { manager.failover(current.session)?.let { _state.value = current.copy(session = it) } }
    }

    fun logout() { manager.logout(); _state.value = AppState.NeedsActivation() }
}
