package com.lordenor.app.ui.live

import com.lordenor.app.data.xtream.LiveStream

/**
 * Maps a list position to the key built from its index and item.
 */
class ItemKeyLookup(
    private val key: (Int, LiveStream) -> Any,
    private val items: List<LiveStream>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index lies outside items, before key runs.
     */
    override operator fun invoke(index: Int): Any =
        key(index, items[index])
}
