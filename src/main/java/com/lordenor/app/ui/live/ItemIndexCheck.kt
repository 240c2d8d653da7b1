package com.lordenor.app.ui.live

import com.lordenor.app.data.xtream.LiveStream

/**
 * Content type lookup for a list position; reads the item and yields no type.
 */
class ItemIndexCheck(
    private val items: List<LiveStream>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Nothing? {
        // Kept for its bounds check: an out-of-range index throws instead of yielding null.
        items[index]
        return null
    }
}
