/*
 * Panel call outcome: activation data on success, a status and support contact on denial, or an
 * unreachable reason.
 */
package com.lordenor.app.data.panel

/** Outcome of a panel call. */
sealed interface PanelResult {
    data class Ok(val data: ActivationData) : PanelResult
    data class Denied(val status: String, val supportWhatsapp: String) : PanelResult
    data class Unreachable(val reason: String) : PanelResult
}
