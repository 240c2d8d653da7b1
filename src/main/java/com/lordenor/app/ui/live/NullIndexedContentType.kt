package com.lordenor.app.ui.live

/** Positional content type lookup that reads the item and always yields null. */
private class NullIndexedContentType(private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Reading items[index] still throws for an out-of-range index before null is returned.
     */
    override fun invoke(index: Int): Any? { items[index]; return null }
}
