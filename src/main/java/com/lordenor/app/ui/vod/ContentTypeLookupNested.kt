package com.lordenor.app.ui.vod

/**
 * Maps a list index to the content type of the Int stored there; the index must be in range.
 */
class ContentTypeLookupNested(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
