package com.lordenor.app.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Disposable que remueve el [lifecycleObserver] del [lifecycle] del [lifecycleOwner] recibidos al
 * cuando *dispose* es invocado.
 */
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val lifecycleObserver: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Only the observer passed at construction is removed; other observers on this lifecycle
        // stay registered.
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }
}
