/*
 * Keeps the profiles JSON in a mutable field, so save and load round-trip without touching disk.
 */
package com.lordenor.app.data.profile

/** Armazenamento em memória. */
class InMemoryProfileStorage(
    var json: String? = null,
) : ProfileStorage {
    override fun load(): String? = json

    override fun save(json: String) {
        this.json = json
    }
}
