/*
 * Wraps a CatalogViewModel as a suspending function on CoroutineScope; each invocation calls the
 * view model's refreshPersonal.
 */
package com.lordenor.app

import com.lordenor.app.ui.vod.CatalogViewModel
import kotlinx.coroutines.CoroutineScope

private class PersonalRefresher(vm: CatalogViewModel) : suspend (CoroutineScope) -> Unit {
    private val vm: CatalogViewModel = vm

    override suspend fun invoke(scope: CoroutineScope) {
        vm.refreshPersonal()
    }
}
