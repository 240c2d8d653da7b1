package com.lordenor.app.ui.vod

class CatalogRowContentType(
    private val items: List<CatalogRow>,
) : (Int) -> Any? {
    /**
     * The lookup still throws for an out-of-range index, like CatalogRowKey.
     */
    override fun invoke(index: Int): Any? {
        // All rows share the same (null) content type
        items[index]
        return null
    }
}
