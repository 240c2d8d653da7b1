package com.lordenor.app

import com.lordenor.app.ui.vod.CatalogViewModel

/**
 * Passes every query string, including empty ones, to vm.setQuery unchanged.
 */
private class CatalogQuerySetter(vm: CatalogViewModel) : (String) -> Unit {
    private val vm: CatalogViewModel = vm

    override fun invoke(query: String) {
        vm.setQuery(query)
    }
}
