package com.lordenor.app.data.panel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data Models
 */

@Serializable
data class ActivationData(
    val code: String,
    @SerialName("customer_name") val customerName: String = "",
    @SerialName("expires_at") val expiresAt: String = "",
    val username: String,
    val password: String,
    val servers: List<ServerInfo> = emptyList(),
    val messages: PanelMessages = PanelMessages(),
    @SerialName("support_whatsapp") val supportWhatsapp: String = "",
    val app: AppInfo = AppInfo(),
    @SerialName("home_layout") val homeLayout: String = ""
)
