package com.lordenor.app.ui.vod

class CatalogRowKey(
    private val key: (Int, CatalogRow) -> Any,
    private val items: List<CatalogRow>,
) : (Int) -> Any {
    /**
     * The key is built from both position and row; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
