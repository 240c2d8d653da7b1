package com.lordenor.app.ui.vod

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ItemSpanAt(private val span: LazyGridItemSpanScope.(CatalogItem) -> GridItemSpan, private val items: List<CatalogItem>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Grid span for items[i], with the caller's scope as receiver.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, items[i])
}
