/*
 * Persists favorite ids in a private preferences file, one string-set key per kind, mirrored into
 * a state flow for observers.
 */
package com.lordenor.app.data.progress

import android.content.Context

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PrefsFavoritesStore(
    context: Context,
    kind: String,
) : FavoritesStore {
    private val prefs = context.getSharedPreferences("favoritos", Context.MODE_PRIVATE)
    private val key = "fav_$kind"
    /**
     * Reads the stored set once at construction; later writes to the file by other instances are
     * not picked up.
     */
    private val _ids = MutableStateFlow(prefs.getStringSet(key, emptySet())!!.toSet())
    override val ids: StateFlow<Set<String>> = _ids.asStateFlow()
    override fun toggle(id: String) {
        val next = if (id in _ids.value) _ids.value - id else _ids.value + id
        // Stores a fresh set rather than mutating the one read back, and apply writes to disk in
        // the background.
        prefs.edit().putStringSet(key, next).apply()
        _ids.value = next
    }
}
