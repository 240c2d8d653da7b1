/*
 * Decodes one program guide entry from JSON; the start and stop timestamps stay strings,
 * defaulting to "0" when absent.
 */
package com.lordenor.app.data.xtream

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EpgListing(
    val title: String = "",
    @SerialName("start_timestamp") val start: String = "0",
    @SerialName("stop_timestamp") val stop: String = "0",
)
