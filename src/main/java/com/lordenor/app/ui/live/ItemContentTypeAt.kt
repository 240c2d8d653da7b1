package com.lordenor.app.ui.live

/**
 * Positional bridge for `LazyListScope.items`' `contentType` parameter: maps an index to the
 * content type of the item at that position.
 */
private class ItemContentTypeAt<T>(
    private val contentType: (@UnsafeVariance T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * A null content type passes through, but an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
