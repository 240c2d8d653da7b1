/*
 * States the UI renders from AppViewModel, starting from Loading.
 */
package com.lordenor.app.ui

import com.lordenor.app.data.session.Session

sealed interface AppState {
    data object Loading : AppState
    data class Ready(val session: Session, val offline: Boolean = false) : AppState
    /**
     * A null message means plain activation; a denial fills it.
     */
    data class NeedsActivation(val message: String? = null, val supportWhatsapp: String = "") : AppState
    data object Offline : AppState
}
