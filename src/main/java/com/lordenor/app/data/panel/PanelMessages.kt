package com.lordenor.app.data.panel

import kotlinx.serialization.Serializable

/** Welcome and notice texts returned by the panel. */
@Serializable
data class PanelMessages(
    val welcome: String = "",
    val notice: String = "",
)
