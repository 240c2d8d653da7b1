package com.lordenor.app

import com.lordenor.app.ui.vod.CatalogItem
import com.lordenor.app.ui.vod.CatalogViewModel

/**
 * Sends each focused item to vm.focus and does no deduplication here.
 */
private class CatalogFocusHandler(vm: CatalogViewModel) : (CatalogItem) -> Unit {
    private val vm: CatalogViewModel = vm

    override fun invoke(item: CatalogItem) {
        vm.focus(item)
    }
}
