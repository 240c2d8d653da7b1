package com.lordenor.app.ui.vod

/** Lookup that yields null for every item; used as the default content type. */
internal object NullItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
