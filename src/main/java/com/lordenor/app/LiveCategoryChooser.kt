package com.lordenor.app

import com.lordenor.app.ui.live.LiveViewModel

/**
 * Passes the category straight to vm.selectCategory and holds no selection itself.
 */
private class LiveCategoryChooser(vm: LiveViewModel) : (String) -> Unit {
    private val vm: LiveViewModel = vm

    override fun invoke(category: String) {
        vm.selectCategory(category)
    }
}
