package com.lordenor.app.ui.profile

/**
 * Reports null for every index, so all items share one content type.
 */
class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Only checks that the index is valid; no content type is reported.
        items[index]
        return null
    }
}
