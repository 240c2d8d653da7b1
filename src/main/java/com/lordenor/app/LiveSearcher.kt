package com.lordenor.app

import com.lordenor.app.ui.live.LiveViewModel

/**
 * Sends each query to vm.search as given, with no trimming or debounce here.
 */
private class LiveSearcher(vm: LiveViewModel) : (String) -> Unit {
    private val vm: LiveViewModel = vm

    override fun invoke(query: String) {
        vm.search(query)
    }
}
