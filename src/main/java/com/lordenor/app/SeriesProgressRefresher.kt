package com.lordenor.app

import com.lordenor.app.ui.vod.SeriesDetailViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Suspending wrapper over the series view model's refreshProgress, and failures propagate to the
 * caller.
 */
private class SeriesProgressRefresher(vm: SeriesDetailViewModel) : suspend (CoroutineScope) -> Unit {
    private val vm: SeriesDetailViewModel = vm

    override suspend fun invoke(scope: CoroutineScope) {
        vm.refreshProgress()
    }
}
