/*
 * Holds one immutable snapshot of catalog screen state, whose defaults describe the first load:
 * loading true, no error, empty lists and query, RECENT sort and nothing focused.
 */
package com.lordenor.app.ui.vod

import com.lordenor.app.data.xtream.LiveCategory

data class CatalogUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val categories: List<LiveCategory> = emptyList(),
    val all: List<CatalogItem> = emptyList(),
    val rows: List<CatalogRow> = emptyList(),
    val query: String = "",
    val results: List<CatalogItem> = emptyList(),
    val sort: SortMode = SortMode.RECENT,
    val focused: CatalogItem? = null,
)
