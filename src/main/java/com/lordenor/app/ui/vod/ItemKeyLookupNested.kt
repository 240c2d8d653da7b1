package com.lordenor.app.ui.vod

/**
 * Maps a list index to the key of the Int stored there; the index must be in range.
 */
class ItemKeyLookupNested(
    private val key: (Int) -> Any,
    private val items: List<Int>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
