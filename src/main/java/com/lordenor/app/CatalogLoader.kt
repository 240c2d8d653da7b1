package com.lordenor.app

import com.lordenor.app.ui.vod.CatalogViewModel

/**
 * Calls vm.load on every invocation and does not filter repeat calls here.
 */
private class CatalogLoader(vm: CatalogViewModel) : () -> Unit {
    private val vm: CatalogViewModel = vm

    override fun invoke() {
        vm.load()
    }
}
