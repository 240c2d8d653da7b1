/*
 * Models a panel response decoded from JSON.
 */
package com.lordenor.app.data.panel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take these defaults; only payload can be null.
 */
@Serializable
data class PanelEnvelope(
    val status: String = "",
    val payload: String? = null,
    @SerialName("support_whatsapp") val supportWhatsapp: String = "",
)
