/*
 * Holds one live stream entry decoded from JSON, mapping snake_case keys onto Kotlin properties.
 */
package com.lordenor.app.data.xtream

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only streamId has no default, so decoding fails without its key; other missing keys become empty
 * strings.
 */
@Serializable
data class LiveStream(
    val num: String = "",
    val name: String = "",
    @SerialName("stream_id") val streamId: String,
    @SerialName("stream_icon") val icon: String = "",
    @SerialName("epg_channel_id") val epgChannelId: String = "",
    @SerialName("category_id") val categoryId: String = "",
)
