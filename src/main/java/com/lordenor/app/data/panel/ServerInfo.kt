/*
 * Serializable server entry whose url is required, while name defaults to empty.
 */
package com.lordenor.app.data.panel

import kotlinx.serialization.Serializable

@Serializable
data class ServerInfo(
    val name: String = "",
    val url: String,
)
