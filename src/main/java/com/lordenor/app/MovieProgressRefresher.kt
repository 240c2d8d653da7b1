package com.lordenor.app

import com.lordenor.app.ui.vod.MovieDetailViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Suspends until vm.refreshProgress() finishes, and its exceptions reach the caller.
 */
private class MovieProgressRefresher(vm: MovieDetailViewModel) : suspend (CoroutineScope) -> Unit {
    private val vm: MovieDetailViewModel = vm

    override suspend fun invoke(scope: CoroutineScope) {
        vm.refreshProgress()
    }
}
