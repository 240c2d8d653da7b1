package com.lordenor.app.data.profile

/** Persistência abstrata do JSON dos perfis. */
interface ProfileStorage {
    /**
     * Null means nothing stored yet; ProfileStore then builds the defaults.
     */
    fun load(): String?

    fun save(json: String)
}
