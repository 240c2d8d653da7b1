package com.lordenor.app.ui.live

/** Positional key lookup for extractors that take both the index and the item. */
private class IndexedItemKeyAt<T>(
    private val key: (Int, @UnsafeVariance T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Unlike ItemKeyAt, the extractor also receives the position itself.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
