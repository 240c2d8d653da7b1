package com.lordenor.app.ui.vod

/**
 * Returns null for every item, like ItemKeyNone.
 */
object ItemKeyNoneNested : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
