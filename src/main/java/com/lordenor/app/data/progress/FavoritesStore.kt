/*
 * Toggleable set of favorite ids, observed through a state flow.
 */
package com.lordenor.app.data.progress

import kotlinx.coroutines.flow.StateFlow

interface FavoritesStore {
    val ids: StateFlow<Set<String>>
    fun toggle(id: String)
}
