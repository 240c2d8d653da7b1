/*
 * Decodes a live category from JSON; category_id is required, while a missing category_name
 * becomes an empty string.
 */
package com.lordenor.app.data.xtream

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveCategory(
    @SerialName("category_id") val id: String,
    @SerialName("category_name") val name: String = "",
)
