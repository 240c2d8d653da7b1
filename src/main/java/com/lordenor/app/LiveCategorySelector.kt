package com.lordenor.app

import com.lordenor.app.ui.live.LiveViewModel

/**
 * Passes the category string to vm.selectCategory unchanged, including empty strings.
 */
private class LiveCategorySelector(vm: LiveViewModel) : (String) -> Unit {
    private val vm: LiveViewModel = vm

    override fun invoke(category: String) {
        vm.selectCategory(category)
    }
}
