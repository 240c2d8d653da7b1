package com.lordenor.app.ui.live

/**
 * Bridges a single-arg `keyOf(item)` extractor into a positional `key(index)` lookup
 * `LazyListScope.items` accepts.
 */
private class ItemKeyAt<T>(
    private val key: (@UnsafeVariance T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * An index outside items' range throws IndexOutOfBoundsException rather than returning a key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
