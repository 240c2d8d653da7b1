package com.lordenor.app.ui.profile

/**
 * Passes the index and the item at it to key. An index outside items throws.
 */
class IndexedItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
