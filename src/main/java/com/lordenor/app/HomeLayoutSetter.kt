package com.lordenor.app

import com.lordenor.app.ui.home.HomeLayout
import com.lordenor.app.ui.home.HomeLayoutStore

/**
 * File-private adapter exposing store.set as a plain (HomeLayout) -> Unit callback.
 */
private class HomeLayoutSetter(store: HomeLayoutStore) : (HomeLayout) -> Unit {
    private val store: HomeLayoutStore = store

    override fun invoke(layout: HomeLayout) {
        store.set(layout)
    }
}
