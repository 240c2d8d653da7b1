/*
 * Renders one VOD grid cell by taking the item at the grid index and passing it to Poster with
 * focus and open callbacks bound to that item. Both callbacks are remembered, keyed on their
 * handler and the item, so a recomposition with the same inputs keeps the same instances.
 */
package com.lordenor.app.ui.vod

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Content lambda for the VOD grid: one poster per item.
 */
class CatalogGridItemContent(
    private val items: List<CatalogItem>,
    private val onFocus: (CatalogItem) -> Unit,
    private val onOpen: (CatalogItem) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The grid supplies the index, and it must lie within items or this lookup throws.
        val item = items[index]
        val onFocusAction = remember(onFocus, item) { FocusAction(onFocus, item) }
        val onOpenAction = remember(onOpen, item) { OpenAction(onOpen, item) }
        Poster(item, onFocusAction, onOpenAction)
    }
}

/**
 * Binds the handler to a single item so that Poster gets a callback with no arguments.
 */
private class FocusAction(
    private val onFocus: (CatalogItem) -> Unit,
    private val item: CatalogItem,
) : () -> Unit {
    override fun invoke() = onFocus(item)
}

private class OpenAction(
    private val onOpen: (CatalogItem) -> Unit,
    private val item: CatalogItem,
) : () -> Unit {
    override fun invoke() = onOpen(item)
}
