/*
 * Decodes a short EPG response into its list of listings.
 */
package com.lordenor.app.data.xtream

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing epg_listings key decodes to an empty list.
 */
@Serializable
data class ShortEpg(
    @SerialName("epg_listings") val listings: List<EpgListing> = emptyList()
)
