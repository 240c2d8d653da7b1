package com.lordenor.app

import com.lordenor.app.ui.home.HomeBackground
import com.lordenor.app.ui.home.HomeBackgroundStore

/**
 * File-private adapter exposing store.set as a plain (HomeBackground) -> Unit callback.
 */
private class HomeBackgroundSetter(store: HomeBackgroundStore) : (HomeBackground) -> Unit {
    private val store: HomeBackgroundStore = store

    override fun invoke(background: HomeBackground) {
        store.set(background)
    }
}
