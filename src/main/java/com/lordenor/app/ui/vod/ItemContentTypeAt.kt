/*
 * Turns a per-item content-type lookup into one that takes an index into items.
 */
package com.lordenor.app.ui.vod

internal class ItemContentTypeAt(private val contentType: CatalogItem.() -> Any?, private val items: List<CatalogItem>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
