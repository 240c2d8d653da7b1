/*
 * Holds one immutable snapshot of the live-TV screen, which the view model replaces through copy.
 * The defaults describe the state before the first load, with loading already true.
 */
package com.lordenor.app.ui.live

import com.lordenor.app.data.xtream.LiveCategory
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.data.xtream.Program

/**
 * searchResults is kept apart from channels, so a search leaves the selected category's list
 * untouched.
 */
data class LiveUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val categories: List<LiveCategory> = emptyList(),
    val selectedCategoryId: String? = null,
    val channels: List<LiveStream> = emptyList(),
    /** Currently focused channel. */
    val focusedChannel: LiveStream? = null,
    /** EPG programs keyed by channel id. */
    val epg: Map<String, List<Program>> = emptyMap(),
    val query: String = "",
    val searchResults: List<LiveStream> = emptyList(),
    val searching: Boolean = false,
    val favoriteIds: Set<String> = emptySet(),
)
