package com.lordenor.app

import com.lordenor.app.ui.vod.CatalogViewModel
import com.lordenor.app.ui.vod.SortMode

/**
 * Forwards the chosen SortMode to vm.setSort and holds no state of its own.
 */
private class CatalogSortSetter(vm: CatalogViewModel) : (SortMode) -> Unit {
    private val vm: CatalogViewModel = vm

    override fun invoke(sort: SortMode) {
        vm.setSort(sort)
    }
}
