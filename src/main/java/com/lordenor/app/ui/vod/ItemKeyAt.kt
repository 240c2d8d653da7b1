package com.lordenor.app.ui.vod

internal class ItemKeyAt(private val key: CatalogItem.() -> Any, private val items: List<CatalogItem>) : (Int) -> Any {
    /**
     * Key for items[i]; an out-of-range i throws IndexOutOfBoundsException.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
