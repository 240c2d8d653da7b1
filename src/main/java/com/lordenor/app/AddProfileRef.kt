package com.lordenor.app

import com.lordenor.app.data.profile.ProfileStore

/**
 * Returns the result of addProfile as is, including null.
 */
private class AddProfileRef(private val store: ProfileStore) : () -> Int? {
    override fun invoke(): Int? = store.addProfile()
}
