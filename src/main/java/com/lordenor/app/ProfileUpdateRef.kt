package com.lordenor.app

import com.lordenor.app.data.profile.ProfileStore

/**
 * Argument order is id, name, color, and callers must match it.
 */
private class ProfileUpdateRef(private val store: ProfileStore) : (Int, String, Int) -> Unit {
    override fun invoke(id: Int, name: String, color: Int) = store.update(id, name, color)
}
