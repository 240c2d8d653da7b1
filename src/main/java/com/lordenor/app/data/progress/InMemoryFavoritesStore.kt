/*
 * Holds favorite ids in memory only, so nothing outlives the instance.
 */
package com.lordenor.app.data.progress

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class InMemoryFavoritesStore : FavoritesStore {
    private val _ids = MutableStateFlow<Set<String>>(emptySet())
    override val ids: StateFlow<Set<String>> = _ids.asStateFlow()
    override fun toggle(id: String) {
        // Replaces the whole set so subscribers see a new value; toggling the same id twice
        // restores the set.
        _ids.value = if (id in _ids.value) _ids.value - id else _ids.value + id
    }
}
