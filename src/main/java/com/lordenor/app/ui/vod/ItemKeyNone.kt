package com.lordenor.app.ui.vod

/**
 * Key function that returns null for every item it gets.
 */
object ItemKeyNone : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
