package com.lordenor.app.ui.live

/** Singleton item mapper that always yields null. */
private object NullItemKey : (Any?) -> Nothing? {
    /**
     * The declared return type Nothing? allows null as the only result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
