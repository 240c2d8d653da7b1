package com.lordenor.app.ui.vod

import com.lordenor.app.data.xtream.Episode

/**
 * Maps a list index to the key of that episode; an out-of-range index throws.
 */
class ItemKeyLookup(
    private val key: (Episode) -> Any,
    private val items: List<Episode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
