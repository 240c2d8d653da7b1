/*
 * Possible results of the startup resume call; AppViewModel.start maps each onto an AppState,
 * folding Denied into NeedsActivation.
 */
package com.lordenor.app.domain

import com.lordenor.app.data.session.Session

sealed interface StartupOutcome {
    data class Ready(val session: Session, val offline: Boolean = false) : StartupOutcome
    data object NeedsActivation : StartupOutcome
    data class Denied(val status: String, val supportWhatsapp: String) : StartupOutcome
    data object Offline : StartupOutcome
}
