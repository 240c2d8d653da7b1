package com.lordenor.app.ui.vod

import com.lordenor.app.data.xtream.Episode

/**
 * Maps a list index to that episode's content type; the index must be in range.
 */
class ContentTypeLookup(
    private val contentType: (Episode) -> Any?,
    private val items: List<Episode>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
