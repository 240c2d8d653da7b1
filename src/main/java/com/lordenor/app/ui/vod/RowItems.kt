/*
 * Fills one lazy catalog row with a poster cell for each item in the row. Each cell wraps the
 * shared focus and open callbacks in per-item actions, which are remembered by callback and item.
 * Only the first cell of row 0 gets the seed focus requester.
 */
package com.lordenor.app.ui.vod

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

internal class RowItems(
    private val row: CatalogRow,
    private val onFocus: (CatalogItem) -> Unit,
    private val onOpen: (CatalogItem) -> Unit,
    private val narrow: Boolean,
    private val ri: Int,
    private val firstItem: FocusRequester,
) : (LazyListScope) -> Unit {
    // Fixed-width cells, keyed by "<row id>/<item id>".
    override fun invoke(thisLazyRow: LazyListScope) {
        // Read once, so the key, content-type and cell lambdas all index the same list.
        val items = row.items
        // Keys join the row and item ids, so the same item id in another row still gives a
        // distinct key; the content type is null for every cell.
        thisLazyRow.items(
            count = items.size,
            key = { index -> "${row.id}/${items[index].id}" },
            contentType = ItemContentTypeAt(NullItemKey, items),
        ) { index ->
            val item = items[index]
            Poster(
                item = item,
                onFocus = remember(onFocus, item) { FocusItemAction(onFocus, item) },
                onClick = remember(onOpen, item) { OpenItemAction(onOpen, item) },
                modifier = Modifier
                    .width(if (narrow) 110.dp else 140.dp)
                    // The seed focus target = row 0, item 0. Only this one item
                    // carries the requester; every other cell is a plain item.
                    .then(if (ri == 0 && index == 0) Modifier.focusRequester(firstItem) else Modifier),
            )
        }
    }
}
